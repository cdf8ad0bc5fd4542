/*
 * Applet entry point: it fills the whole applet area with one RdeETG, which is created with the
 * applet itself as its argument.
 */
package com.zentevo.etg;

import java.applet.Applet;
import java.awt.BorderLayout;

/**
 * Applet start: the browser gives the parameters Target and FTP_ROOT.
 */

public class RdeETGApplet extends Applet {

    public void init() {
        setLayout(new BorderLayout());
        add(new RdeETG(this),BorderLayout.CENTER);
    }
}
