/*
 * Stand-in for the push SDK's answer to sendTag.
 */
package com.groboot.zallefen;

public interface SendTagResponseListener {
    void response(boolean success, String message);
}
