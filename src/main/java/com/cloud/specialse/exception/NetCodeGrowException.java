/*
 * Unchecked exception whose error text is kept in the public strErr field, while the exception
 * message stays empty.
 */
package com.cloud.specialse.exception;

/**
 * 网络请求返回码异常
 */

public class NetCodeGrowException extends GrowException
{
    private static final long serialVersionUID = 7191089120033244175L;

    public String strErr = "";

    public NetCodeGrowException(String strErr)
    {
        super();
        this.strErr = strErr;
    }

}
