package com.zalvilor.highplayer.base.permission;

import android.app.Activity;

/**
 * One step in a chain of permission actions; a step runs once its parent does not interrupt.
 */

public abstract class PermissionAction {

    private PermissionAction parent;
    private PermissionAction next;

    protected Activity activity;

    /**
     * Linking to a parent makes this action the parent's next step, so a chain is built by passing
     * each step its predecessor.
     */
    public PermissionAction(Activity activity, PermissionAction parent)
    {
        this.activity = activity;
        setParent(parent);
    }

    public void setParent(PermissionAction parent) {
        this.parent = parent;
        if(parent != null)
            parent.setNext(this);
    }


    /**
     * 检查权限打断
     *  true finish the proc, false  keep execute method
     */
    protected boolean shouldInterrupt() {
        return false;
    }

    /**
     * Runs perform() only when there is no parent or the parent's shouldInterrupt() returns false;
     * otherwise the chain stops here.
     */
    public void proceed()
    {
        if(parent == null || !parent.shouldInterrupt())
            perform();
    }

    public abstract void perform();

    /**
     * At the end of the chain this does nothing.
     */
    public void passToNext()
    {
        if(getNext() != null)
            getNext().proceed();
    }

    protected final void setNext(PermissionAction next) {
        this.next = next;
    }

    public final PermissionAction getNext() {
        return next;
    }

    /**
     * 所操作权限返回失败回调
     * Called when the request denied.
     * Does nothing by default.
     */
    protected void onRejected(){};
}
