/**
 * Stand-in for the Umeng share and sign-in SDK (not rebuilt): the SDK's debug switch. When true,
 * the stand-in logs each sign-in, sign-out and share it answers.
 */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
