package com.mh.library.bean;

/**
 * 终端状态
 */
public class TerminalStatus {
}
