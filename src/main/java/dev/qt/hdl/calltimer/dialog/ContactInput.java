/*
 * Holds the callback that receives a typed name and number.
 */
package dev.qt.hdl.calltimer.dialog;

public interface ContactInput {

    interface ContactInputListener {
        void onContactInput(String name, String number);
    }
}
