package c.l.a.service;

import IxdaLor.WeAppBaseService;

/**
 * 小程序分类页启动的常驻服务，保持小程序所在进程存活
 */
public class MinAppService extends WeAppBaseService {
}
