/*
 * Unchecked exception that only carries a message, handed straight to RuntimeException's
 * constructor.
 */
package com.galrotix.gsq.libraries.exception;

/**
 * @description : 定义原逻辑错误变体异常，只做RuntimeException的语义化变体
 */
public class ScriptRunningException extends RuntimeException {

    public ScriptRunningException(String message) {
        super(message);
    }
}
