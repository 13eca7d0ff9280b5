/*
 * Subclass of GrowException that only passes a message through to it.
 */
package com.cloud.specialse.exception;

/**
 * App获取View的异常
 */
public class ViewInjectedGrowException extends GrowException
{
    private static final long serialVersionUID = 4816724448594255414L;

    public ViewInjectedGrowException(String msg)
    {
        super(msg);
    }

}
