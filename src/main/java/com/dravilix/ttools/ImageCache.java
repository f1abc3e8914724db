/*
 * Keeps a process-wide table of SWT images keyed by name, plus icons of external programs keyed by
 * their Program object. loadAllImages must run once, with a display available, before any getImage
 * call: it reads each name in imageNames as a classpath GIF through loadImage and stores the
 * result. getImage only reads the table and reports a missing key in a MessageDialog, while
 * getProgramImage fills the same table lazily. disposeImages releases every stored image, program
 * icons included. buildImageList is a separate static helper that turns the GIF names in a
 * directory into a sorted, quoted, comma-separated list.
 */
package com.dravilix.ttools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * Загружает пиктограммы в кэш. Остальные классы берут пиктограммы из этого кэша.
 */
public class ImageCache {

  /**
   * Путь поиска пиктограмм.
   */
  private static final String iconDir = ".\\java\\com\\ides\\ttools\\images\\";

  /**
   * Кэш пиктограмм.
   */
  private static Hashtable imageCache = new Hashtable();

  /**
   * Список имен стандартных пиктограмм.
   */
  public static String[] imageNames =
  { "acrobat",
    "addParam",
    "addParamDel",
    "addPos",
    "addRow",
    "all",
    "all20",
    "apply",
    "autoAddParam",
    "autoAddParamDel",
    "backward_nav",
    "backward_nav_d",
    "block",
    "block20",
    "bold",
    "built_on_eclipse",
    "cBlock",
    "cFormat",
    "cTextrect",
    "cad18",
    "cad18G",
    "cad18I",
    "cad18IG",
    "cad18M",
    "cad18MG",
    "cad18MI",
    "cad18MIG",
    "cadAsm16",
    "cadAsm18",
    "cadAsm18G",
    "cadAsm18I",
    "cadAsm18IG",
    "cadAsm18M",
    "cadAsm18MG",
    "cadAsm18MI",
    "cadAsm18MIG",
    "cadBulk16",
    "cadBulk18",
    "cadInvisAsm18",
    "cadInvisAsm18G",
    "cadInvisAsm18I",
    "cadInvisAsm18IG",
    "cadInvisAsm18M",
    "cadInvisAsm18MG",
    "cadInvisAsm18MI",
    "cadInvisAsm18MIG",
    "cadComp16",
    "cadComp18",
    "cadDrw16",
    "cadDrw18",
    "cadDrw18G",
    "cadDrw18I",
    "cadDrw18IG",
    "cadDrw18M",
    "cadDrw18MG",
    "cadDrw18MI",
    "cadDrw18MIG",
    "cadPrt16",
    "cadPrt18",
    "cadPrt18G",
    "cadPrt18I",
    "cadPrt18IG",
    "cadPrt18M",
    "cadPrt18MG",
    "cadPrt18MI",
    "cadPrt18MIG",
    "cadStdPart18",
    "cadTable18",
    "cancel",
    "changedParam",
    "close",
    "closedFolder",
    "cols",
    "continue",
    "crossCursor",
    "crossLine",
    "del",
    "delParam",
    "dir0",
    "dir180",
    "dir270",
    "dir90",
    "dn",
    "dnArrow",
    "document",
    "document20",
    "documents",
    "documents20",
    "dummy",
    "eclipse",
    "editAllParams",
    "editMode",
    "editText",
    "exit",
    "exportCadDoc",
    "filter",
    "format",
    "format20",
    "forward_nav",
    "forward_nav_d",
    "func",
    "global",
    "graphRect",
    "graphWindow",
    "grid",
    "hCenter",
    "hLine",
    "hMoveCursor",
    "hRows",
    "header",
    "ie",
    "italic",
    "left",
    "leftArrow",
    "linkDoc16",
    "linkDoc20",
    "local",
    "localDrive",
    "lock",
    "lockTT",
    "lockTable",
    "logo",
    "logo16",
    "moveCursor",
    "moveMode",
    "multiLine",
    "new",
    "newDoc16",
    "newDoc20",
    "newFile",
    "newFolder",
    "noTick16",
    "noTickChanged16",
    "noTickGray16",
    "opALL",
    "opAND",
    "opAdd",
    "opAddSL",
    "opDel",
    "opEQ",
    "opF",
    "opFL",
    "opGE",
    "opGT",
    "opLE",
    "opLT",
    "opNE",
    "opNONE",
    "opOR",
    "opSrt",
    "opSrtA",
    "opSrtD",
    "opStatus",
    "open",
    "openFile",
    "openFile16",
    "openFolder",
    "page",
    "page1",
    "pageNext",
    "pagePrev",
    "pdmParam",
    "print",
    "refresh",
    "region",
    "regionRt",
    "ren",
    "replaceTemplate",
    "replaceTemplate16",
    "reset",
    "resetParam",
    "right",
    "rightArrow",
    "rotateCursor",
    "rows",
    "save16",
    "save20",
    "saveAs16",
    "saveAs20",
    "saveCadDoc",
    "saveParams16",
    "saveParamsTree16",
    "showNames",
    "singleLine",
    "skipModel",
    "sleepTtSync",
    "snap",
    "sort",
    "space",
    "span",
    "spanDn",
    "spanLeft",
    "spanRight",
    "spanUp",
    "srtSubLines",
    "statusParam",
    "stop",
    "struct20",
    "switchShow",
    "switchSysCol",
    "table",
    "table1",
    "table16",
    "tableShift",
    "text",
    "textRect",
    "textRegion",
    "textSize",
    "textWrap",
    "tick16",
    "tickChanged16",
    "tickGray16",
    "tree20",
    "undefined",
    "underLine",
    "up",
    "upArrow",
    "upFolder",
    "vCenter",
    "vMoveCursor",
    "wScale",
    "window2dn",
    "window2up",
    "zoomAll",
    "zoomBack",
    "zoomIn",
    "zoomOut",
  };

  /**
   * Загружает все образы в кэш.
   */
  public void loadAllImages(Display display) {
    // Each name needs a matching com/dravilix/ttools/images/<name>.gif on the classpath. A missing one
    // shows a blocking dialog and is left out of the cache, so a later getImage for it also shows
    // a dialog and returns null.
    for (int i = 0; i < imageNames.length; i++) {
      Image image = loadImage(display, imageNames[i]);
      if (image == null) {
        new MessageDialog("Ошибка!\nНе могу загрузить картинку " + imageNames[i] + ".gif").show();
      } else {
        imageCache.put(imageNames[i], image);
      }
    }
  }

  /**
   * Возвращает ранее загруженный в кэш образ.
   */
  public Image getImage(String key)
  {

    // A missing key shows a blocking dialog, and the caller still gets null once the user
    // dismisses it.
    Image image = (Image) imageCache.get(key);
    if (image == null) new MessageDialog("Ошибка!\nНе загружена картинка "+ key).show();
    return image;

  }

  /**
   * Выгружает все загруженные изображения.
   */
  public void disposeImages() {
    // The entries stay in the table after disposal, so no cached image may be drawn once this has
    // run.
    if (imageCache != null) {
      for (Enumeration e = imageCache.elements(); e.hasMoreElements(); ) {
        ((Image) e.nextElement()).dispose();
      }
    }
  }

  /**
   * Читает файлы *.gif в указанном каталоге и формирует строку Java-конструкции вроде:
   * <pre>
   *    "zoomAll", "zoomBack", "zoomIn", "zoomOut"
   * </pre>
   */
  public static String buildImageList(String sourcePath) {
    String s = "";
    ArrayList imgList = new ArrayList();
    File icoDir = new File(sourcePath);
    // A path that is not a directory, or one that holds no .gif files, leaves imgList empty, and
    // the get(0) below then throws IndexOutOfBoundsException.
    if (icoDir.isDirectory()) {
      String[] iconFileNames = icoDir.list();
      if (iconFileNames.length != 0)
        for (int i = 0; i < iconFileNames.length; i++) {
          if (iconFileNames[i].endsWith(".gif")) {
            s = iconFileNames[i];
            // Strips the extension after the last dot: zoomIn.gif becomes zoomIn, and a.b.gif
            // becomes a.b.
            s = s.substring(0, s.lastIndexOf("."));
            imgList.add(s);
          }
        }
    }
    // Sorting uses the natural String order, which is case-sensitive, so names starting in
    // uppercase come before lowercase ones.
    Collections.sort(imgList);
    s = "\"" + (String) imgList.get(0) + "\"";
    for (int i = 1; i < imgList.size(); i++) {
      s = s + ",";
      // A line break follows every tenth comma: with 25 names, items 0 to 9 fill the first line,
      // 10 to 19 the second and 20 to 24 the third.
      if (i%10 == 0) s = s + "\n";
      s = s + "\"" + (String) imgList.get(i) + "\"";
    }    
    return s;
  }

  /**
   * Загружает образ из ресурсов по имени.
   */
  private Image loadImage(Display display, String imageName) {
    Image image = null;
    // The path is resolved from the classpath root through this class's loader, so the GIFs must
    // sit in this package's images folder on the classpath.
    String packagePath = "com/dravilix/ttools/images/";
    
    ClassLoader classLoader = this.getClass().getClassLoader();
    try {
      // For an absent resource getResource returns null and openStream throws
      // NullPointerException; that failure, like any read or decode error, is swallowed, and the
      // caller receives null to report.
      URL imageUrl = classLoader.getResource(packagePath + imageName + ".gif");
      InputStream in = imageUrl.openStream();
      try {
        image = new Image(null, in);
      } finally {
        // Closes the stream even when decoding throws.
        in.close();
      }
    } catch (Exception ie) {
    }
    return image;
  }

  public Image getProgramImage(Program program) {
    // Program keys share the table with the named images; the first call converts the program's
    // icon data and caches it, and later calls reuse that image.
    Image image = (Image) imageCache.get(program);
    if (image == null) {
      ImageData id = program.getImageData();
      // A program without icon data yields null and nothing is cached, so each later call queries
      // it again.
      if (id != null) {
        // The transparency mask keeps the icon's background see-through.
        image = new Image(null, id, id.getTransparencyMask());
        imageCache.put(program, image);
      }
    }
    return image;
  }

}
