/*
 * Shared base for the pay calculator services: holds the Context and the request-queue listener
 * that subclasses use to queue Volley requests, plus the done and error callbacks that each load
 * call stores before its request is queued.
 */
package au.jalverix.anmfvic.shiftplanner.services.paycalc;

import android.content.Context;

import au.com.prirerex.utils.VolleyHttpUtils;

import java.util.List;

public class BaseService {

    protected Context context;

    public BaseService(Context context,
                       VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener){

        this.context = context;
        this.addToRequestQueueListener = addToRequestQueueListener;
    }

    /**
     * Raw-typed and overwritten on every load, so a second load on the same instance redirects the
     * first request's results to the newer callbacks.
     */
    protected DoneListener onDone;
    protected ErrorListener onError;
    protected VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;


    public interface DoneListener<T> {
        void done(List<T> data);
    }

    public interface ErrorListener {
        void error(String errorMessage);
    }
}
