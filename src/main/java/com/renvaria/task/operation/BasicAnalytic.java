package com.renvaria.task.operation;

/**
 * Base type of every task result handed to LaoBingListener.onFinish_LBK_Task; listeners cast it
 * to Analytic_Query.
 */
public class BasicAnalytic {

}
