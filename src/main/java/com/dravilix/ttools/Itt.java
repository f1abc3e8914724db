/*
 * Creates the main window and runs the SWT event loop until TextToolsApp2.exitRequested is set,
 * then disposes the shared display.
 */
package com.dravilix.ttools;

public class Itt implements Runnable {

  public boolean started=false;

  public Itt() {
    super();
  }

  /**
   * main.
   */
  public static void main(String[] args) {
    // создаю основное окно
    TextToolsApp2.mainFrame = new MainFrame();
    while (!TextToolsApp2.exitRequested) {
      if (!TextToolsApp2.display.readAndDispatch ()) TextToolsApp2.display.sleep ();
    }
    TextToolsApp2.display.dispose ();
  }

  /**
   * Unlike main, it also calls registerCadListener and keeps looping after an exception; started
   * turns true after the first pass that dispatches or sleeps without throwing.
   */
  public void run() {
    // создаю основное окно
    TextToolsApp2.mainFrame = new MainFrame();
    TextToolsApp2.mainFrame.registerCadListener();
    // начинаю обрабатывать события
    while (!TextToolsApp2.exitRequested) {
      try {
        if (!TextToolsApp2.display.readAndDispatch())
          TextToolsApp2.display.sleep();
        started = true;
      } catch (Exception ie) {
        ie.printStackTrace();
      }
    }
    TextToolsApp2.display.dispose();
  }
}
