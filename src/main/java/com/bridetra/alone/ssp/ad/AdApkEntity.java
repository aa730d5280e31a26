package com.bridetra.alone.ssp.ad;

/**
 * 应用下载信息，由 ResponseParser.parseGameInfo 生成。
 */
public class AdApkEntity {
}
