/*
 * Stand-in for afinal's AjaxCallBack (served by no registry), own code written from its caller:
 * the callbacks of one request, all called on the main thread. Subclasses override what they need.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** count = total bytes, current = bytes received so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
