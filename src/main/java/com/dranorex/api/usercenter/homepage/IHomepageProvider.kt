package com.dranorex.api.usercenter.homepage

import com.evmeto.lib.dyrouter.api.IDYProvider

/**
 * The user's home page, resolved through DYRouter. Nothing in the app calls into it yet, so it
 * declares no members.
 */
interface IHomepageProvider : IDYProvider
