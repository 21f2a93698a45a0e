package com.pelneno.service;

/**
 * 各个服务类的基类
 */
public class RuntimeExceptionServices {
}
