package com.synetec.evderio.webservice;

/**
 * 服务提供者
 */
public interface Provider {
}
