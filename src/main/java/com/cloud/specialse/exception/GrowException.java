/*
 * Unchecked base exception for the app; its four constructors pass an optional message and cause
 * straight to RuntimeException, so callers need no throws clause.
 */
package com.cloud.specialse.exception;

/**
 * App运行异常总类,所有App内的异常均应为此类的子类
 */
public class GrowException extends RuntimeException
{
    private static final long serialVersionUID = 5174086471559160430L;

    public GrowException()
    {
        super();
    }

    public GrowException(Throwable te)
    {
        super(te);
    }

    public GrowException(String msg)
    {
        super(msg);
    }

    public GrowException(String msg, Throwable te)
    {
        super(msg, te);
    }

}
