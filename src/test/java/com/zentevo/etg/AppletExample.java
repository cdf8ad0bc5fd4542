/*
 * Stands in for the browser: an AppletStub built from command-line words of the form name=value.
 * It shows RdeETGApplet in an 800 by 500 frame and calls init and start as a browser would.
 */
package com.zentevo.etg;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

/**
 * Does the browser's part for the applet: gives it the parameters of the command line
 * (Target=NOE FTP_ROOT=/ftp), puts it in a frame, inits and starts it.
 */

public class AppletExample implements AppletStub {

    private String[] parameters;

    public AppletExample(String[] args) {
        parameters = args;
    }

    public String getParameter(String name) {
        for (int i=0;i<parameters.length;i++)
            if (parameters[i].startsWith(name+"=")) return parameters[i].substring(name.length()+1);
        return null;
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return null; }
    public URL getCodeBase() { return null; }
    public AppletContext getAppletContext() { return null; }
    public void appletResize(int width, int height) {}

    public static Frame show(String[] args) {
        Applet applet = new RdeETGApplet();
        // The stub is set before init so the applet can read its parameters there.
        applet.setStub(new AppletExample(args));

        Frame frame = new Frame("RDE ETG applet");
        frame.add(applet);
        frame.setSize(800,500);
        applet.init();
        applet.start();
        frame.setVisible(true);
        return frame;
    }

    public static void main(String[] args) {
        show(args).addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });
    }
}
