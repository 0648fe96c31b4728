/*
 * Stand-in for Mob SMSSDK's EventHandler (served by no registry), own code written from its
 * callers: receives the answers of SMSSDK on a background thread.
 */
package cn.smssdk;

public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
