/*
 * Routes an external launch to the home screen or to an in-app page. dispatchUri and dispatchMap
 * first try to start HomeActivity when it is not already active, optionally finishing the
 * launching activity, then read the route key from the parameters. The home route starts Home,
 * while any other non-empty route is wrapped in an H5Model and posted to the shared
 * LaunchEventModel's h5Jump LiveData for observers to act on. The dispatch methods return true
 * only when a route was handled.
 */
package cn.dalroro.university.lib.launch;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import cn.dalroro.university.lib.launch.home.HomeActivity;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.orhanobut.logger.MasterLog;

import java.util.Map;

public class ExternalLaunchDispatcher {

    public static final String TAG = "ExternalLaunchDispatcher";

    //启动Home页面的唯一标识，参数route为home
    public static final String ROUTE_HOME = "home";
    public static PatchRedirect patchRedirect;

    public boolean dispatchUri(Activity activity,boolean finishSP, String uri){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity, new Byte(finishSP ? (byte) 1 : (byte) 0), uri},this,patchRedirect,false, 3245, new Class[]{Activity.class,Boolean.TYPE, String.class}, Boolean.TYPE);
        if (result.isSupport){
            return (Boolean) result.result;
        }

        // When Home is started here the activity is already finished, so the URI is not parsed and
        // false is returned; the route is handled only when Home was already active.
        if (tryLaunchHome(activity,finishSP)) return false;

        if (handleH5Jump(activity, UriParseUtil.Companion.parseQueryParams(uri))) return true;

        return false;
    }

    /**
     * Returns false when HomeActivity.isActive and true after starting it; either way the finally
     * block finishes the calling activity if finishSP is set and it is not already finishing,
     * which launchHome's own finish makes true in the second case.
     */
    public boolean tryLaunchHome(Activity activity,boolean finishSP) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity, new Byte(finishSP ? (byte) 1 : (byte) 0)},this,patchRedirect,false, 3247, new Class[]{Activity.class, Boolean.TYPE}, Boolean.TYPE);
        if (result.isSupport){
            return (Boolean) result.result;
        }

        try {
            if (HomeActivity.isActive){
                return false;
            }
            launchHome(activity);
        } finally {
            if (finishSP && !activity.isFinishing()){
                activity.finish();
            }

        }

        return true;
    }

    public boolean dispatchMap(Activity activity,boolean finishSP, Map<String, String> parameters ){

        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity, new Byte(finishSP ? (byte) 1 : (byte) 0), parameters},this,patchRedirect,false, 3246, new Class[]{Activity.class,Boolean.TYPE, Map.class}, Boolean.TYPE);
        if (result.isSupport){
            return (Boolean) result.result;
        }

        // Unlike dispatchUri, the result is ignored, so the parameters are dispatched even right
        // after Home was started.
        tryLaunchHome(activity,finishSP);

        if (handleH5Jump(activity, parameters)) return true;

        return false;
    }

    private boolean handleH5Jump(Activity activity, Map<String, String> parameters) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity,parameters},this,patchRedirect,false, 3249, new Class[]{Activity.class, Map.class}, Boolean.TYPE);
        if (result.isSupport){
            return (Boolean) result.result;
        }

        MasterLog.m(TAG,"handleH5Jump:"+parameters);
        String disPatchType = parameters.get("route");
        MasterLog.d(TAG,"dispatchType = "+disPatchType);
        // A missing or empty route returns false and starts nothing; any other route, known or
        // not, returns true.
        if (TextUtils.isEmpty(disPatchType)){
            return false;
        }

        if (disPatchType.equals(ROUTE_HOME)) {
            // Home dispatches its own link again: it is already the page the link asks for.
            if (!(activity instanceof HomeActivity)) {
                launchHome(activity);
            }
        }else{
            H5Model h5Model;
            h5Model = new H5Model(disPatchType, parameters, activity);

            // The model comes from the shared LaunchStoreOwner rather than this activity, so an
            // observer in another screen receives the jump; setValue requires the main thread.
            ViewModelProvider viewModelProvider = new ViewModelProvider(LaunchStoreOwner.INSTANCE);
            LaunchEventModel launchEventModel = viewModelProvider.get(LaunchEventModel.class);
            MutableLiveData<H5Model> h5Jump = launchEventModel.getH5Jump();
            h5Jump.setValue(h5Model);
        }
        return true;
    }

    private void launchHome(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity},this,patchRedirect,false, 3248, new Class[]{Activity.class}, Void.TYPE).isSupport){
            return;
        }

        // Copying the current intent carries its data and extras into HomeActivity, with two flags
        // added to mark an external dispatch.
        Intent intent = new Intent(activity.getIntent());
        intent.setClass(activity, HomeActivity.class);
        intent.putExtra("key_intent_form_external",true);
        intent.putExtra("key_external_dispather",true);
        activity.startActivity(intent);
        activity.finish();
    }
}
