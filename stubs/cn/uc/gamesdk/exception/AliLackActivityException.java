/* Stand-in for UC's game SDK (sign-in and billing, not to be had here): only what GameMethod calls. */
package cn.uc.gamesdk.exception;

/** No activity was given. */
public class AliLackActivityException extends Exception {
}
