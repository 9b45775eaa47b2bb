package com.evmeto.sdk.net.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a service method's response is read. {@link #NO_CODE} ("no_code"): the body is the result
 * as it stands, with no {"error", "msg", "data"} envelope to check and unwrap.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Code {

    String NO_CODE = "no_code";

    String value();
}
