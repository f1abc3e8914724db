package com.dravilix.ttools;

import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.engine.CadEngines;
import com.dravilix.ttools.model.Placement;
import com.dravilix.ttools.param.ParamRegistry;
import com.dravilix.ttools.param.ProviderRegistry;
import com.dravilix.ttools.param.ClassParam;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.param.ParamRegistry2;
import com.dravilix.ttools.model.IccCell;
import com.dravilix.ttools.model.CellContainer;
import com.dravilix.ttools.model.ContainerNode;
import com.dravilix.ttools.param.ArgParam;
import com.dravilix.ttools.param.ModelParam;
import com.dravilix.ttools.param.ParamSchema;
import com.dravilix.ttools.param.ParamSet;
import com.dravilix.ttools.catalog.CadAssembly;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Application core class.
 * Contains global state variables and static methods for loading/saving etc.
 */
public class TextToolsApp2 {
	public final static boolean TRACING = false;

	public final static boolean VERBOSE = false;

	public final static boolean TEST_MODE = false;

	public static ProgressWindow progressWindow;

	static public int exitCode = 0;

	/**
	 * Document font name. Read from config.itt (doc_font_name).
	 */
	public static String docFontName = "Arial";

	/**
	 * UI font name. Read from config.itt (ui_font_name).
	 */
	public static String uiFontName = "MS Sans Serif";

	public static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";

	public static final String APP_NAME = "TextTools";
	/**
	 * TextTools major version.
	 */
	public static final String VERSION_MAJOR = "1";
	/**
	 * TextTools minor version.
	 */
	public static final String VERSION_MINOR = ".1";
	/**
	 * TextTools patch version.
	 */
	public static final String VERSION_PATCH = ".0";

	public static final String EMPTY = "";
	public static final String HASH_PLACEHOLDER = "_md5_";
	public static final String XML_HEADER =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	public static final String IDES_HEADER =
		"<?ides" + " appname=\"" + APP_NAME + "\"" 
                    + " version=\"" + VERSION_MAJOR + VERSION_MINOR + "\""
                    + " hash=\"" + HASH_PLACEHOLDER + "\"" + " ?>";
	public static final String VERSION_STRING =
		APP_NAME + " v" + VERSION_MAJOR + VERSION_MINOR + VERSION_PATCH;

	/**
	 * Read from config.itt (start_delay).
	 */
	public static  boolean startDelay = false;

	/**
	 * Read from config.itt (use_pro_jre).
	 */
	public static  boolean useProJre = false;

	/**
	 * Read from config.itt (cad_startpoint).
	 */
	public static  String cadStartPoint = null;

	/**
	 * Read from config.itt (config_pro).
	 */
	public static  int configPro = 1;

	/**
	 * Read from config.itt (add_macro).
	 */
	public static  boolean addMacro = true;

	/**
	 * Background color of the cell editor.
	 */
	public static Color editBackground;

	public static final String BLOCK_TYPE = "blk";

	/**
	 * Directory of cache storage. Set from texttools home when loading the configuration.
	 */
	public static String  cacheDir = null;

	/**
	 * Mockup directory. Read from config.itt (mkp_dir).
	 */
	public static String  mockupDir = null;

	/**
	 * Configuration file name.
	 */
	public static final String CONFIG_FILE = "config.itt";

	/**
	 * Parameters file name.
	 */
	public static final String PARAMS_FILE = "params.itt";

	/**
	 * Directory of templates. Read from config.itt (templ_dir).
	 */
	public static  String  templatesDir = null;

	/**
	 * Url of templates. Read from config.itt (templ_url).
	 */
	public static  String  templatesUrl = "http://localhost/texttools";

	/**
	 * Directory for pdf output. Read from config.itt (pdf_out_dir).
	 */
	public static  String  pdfOutDir = null;

	/**
	 * Standard catalog label string.
	 */
	public static final String STANDARD_LABEL = "Стандартные";

	/**
	 * Local catalog label string.
	 */
	public static final String LOCAL_LABEL = "Локальные";

	/**
	 * Catalog index file name.
	 */
	public static final String INDEX_FILE = "index.xml";

	public static com.dravilix.ttools.catalog.CadApplication cadDocument = null;

	/**
	 * Read from config.itt (cad_home).
	 */
	public static String cadHome = null;

	/**
	 * Read from config.itt (cad_models_dir).
	 */
	public static String cadModelsDir = null;

	/**
	 * Read from config.itt (cadcmd).
	 */
	public static String cadCmd = null;

	/**
	 * Read from config.itt (cadname).
	 */
	public static String cadName = null;

	public static  String cadSystemName = null;

	public static  boolean cadConnected = false;
	/**
	 * Line delimiter used when writing files.
	 */
	public static final String CRLF = "\r\n";

	public static MainFrame mainFrame = null;

	public static com.dravilix.ttools.setup.SetupWizard setupInfo = null;

	public static Display display;

	public static final String DOT_KEY = "dot";

	public static final String FMT_KEY = "fmt";

	/**
	 * Options read from the [options] section of params.itt.
	 */
	public static boolean mdlParamsCreate = true;
	public static boolean drwParamsCreate = false;
	public static boolean bulkParamsCreate = false;
	public static boolean drwParamsFromModel = false;

	/**
	 * Predefined UI marking.
	 */
	public static final String BULLET = "\u25E6";
	/**
	 * Predefined UI marking.
	 */
	public static final String ARROW = "\u2192";

	public static com.dravilix.ttools.engine.TemplateEngines tmplEngine;

	public static CadEngines cadEngine = null;

	public static String engineName = EMPTY;

	public static boolean exitRequested = false;

	public static Color accentColor;

	public static Font uiFont;

	/**
	 * Font of the main window's status line. Created by MainFrame from uiFontName and uiFontSize.
	 */
	public static Font labelFont;

	public static int fontStyle = SWT.NORMAL;

	public static Color panelColor;

	public static Color grayColor;

	public static int scale = 1;

	public static boolean busy = false;

	public final static String SEP = File.separator;

	public static GC gc = null;

	public static int fontSizeScale = 1;

	public static String helpIndexPath = null;

	public static Color highlightColor;

	public static ImageCache iconCache;

	/**
	 * Length of identifiers.
	 */
	public static int idLength = 12;

	/**
	 * Id registry. Ids are generated by the <code>generateId</code> method.
	 */
	private static HashMap registry = new HashMap();

	public static final String DASH = "-";

	public static final String NEWLINE = "\n";

	/**
	 * Line weights list, built from lineWeight0..lineWeight4 when loading the configuration.
	 */
	public static ArrayList scaleSteps;

	public static double lineWeight0 = 0;
	/**
	 * Read from config.itt (line_w1).
	 */
	public static double lineWeight1 = 0.2;
	/**
	 * Read from config.itt (line_w2).
	 */
	public static double lineWeight2 = 0.4;
	/**
	 * Read from config.itt (line_w3).
	 */
	public static double lineWeight3 = 0.6;
	/**
	 * Read from config.itt (line_w4).
	 */
	public static double lineWeight4 = 0.8;

	/**
	 * Default text height. Read from config.itt (dflt_text_h).
	 */
	public static double defaultTextHeight = 3;
	/**
	 * Default text width. Read from config.itt (dflt_text_w).
	 */
	public static double defaultTextWidth = 1.0;
	/**
	 * Allowed range of text width. Read from config.itt (wtext_range).
	 */
	public static double[] textWidthRange = {0.75, 1.25};
	/**
	 * Read from config.itt (lines_antialias).
	 */
	public static boolean linesAntialias = true;

	public static com.dravilix.ttools.cad.chooser.FileChooser cadSelection = null;

	public static ParamRegistry paramRegistry = ParamRegistry.instance;

	public static ParamSchema defaultParams = ParamSchema.instance;

	public static ParamRegistry2 modelParamStore = ParamRegistry2.INSTANCE;

	public static ProviderRegistry bulkParamStore = ProviderRegistry.instance;

	/**
	 * Identifier for UI "none" selection
	 */
	public static final String NONE_LABEL = "<нет>";

	public static HashMap blocksById = null;

	private static Random idRandom = new Random((long) (Math.random() * Long.MAX_VALUE));

	// UI colors
	public static Color selectionColor;

	public static Color hoverColor;

	//  UI constants
	public static int minWidth = 250;

	public static int minHeight = 350;

	public static Shell mainShell;

	public static boolean loaded = false;

	public static boolean modified = false;

	public static boolean autoSave = true;

	public static int windowWidth = 1200;

	public static int windowHeight = 800;

	public static boolean verboseLog = false;

	public static Vector recentFiles;

	public static String appHome = null;

	public static HashMap paramsByKey = null;

	public static CTabFolder tabFolder;

	/**
	 * Read from config.itt (text_antialias).
	 */
	public static boolean textAntialias = true;

	public static String texttoolsHome = null;
	public static final String HOME_PROPERTY = "texttools_home";

	public static com.dravilix.ttools.catalog.CadApplication secondaryCadDocument = null;

	public static Vector openDocs;

	/**
	 * UI font size. Read from config.itt (ui_font_size).
	 */
	public static int uiFontSize = 10;

	public static Vector docList;

	/* mkp XML tags begins here */
	public static final String TAG_BLOCK = "<block>";
	public static final String TAG_CCELL = "<cCell>";
	public static final String TAG_CCELLS = "<cCells>";
	public static final String TAG_ICELL = "<iCell>";
	public static final String TAG_DOCUMENT = "<document>";
	public static final String TAG_FORMAT = "<format>";
	public static final String TAG_HEADER = "<header>";
	public static final String TAG_CGMCELL = "<cgmCell>";
	public static final String TAG_TCELL = "<tCell>";
	public static final String TAG_PAGE0 = "<page0>";
	public static final String TAG_PAGE1 = "<page1>";
	public static final String TAG_INSTANCE = "<instance>";
	public static final String TAG_INSTANCES = "<instances>";
	public static final String TAG_MATRIX = "<matrix>";
	public static final String TAG_ANGLE = "<angle>";
	public static final String TAG_CAN_EXPAND = "<canExpand>";
	public static final String TAG_CCONTENT = "<cContent>";
	public static final String TAG_COLS_W = "<colsW>";
	public static final String TAG_COMP = "<comp>";
	public static final String TAG_COMPS = "<comps>";
	public static final String TAG_CONTENT = "<content>";
	public static final String TAG_DEFAULTS = "<defaults>";
	public static final String TAG_DESCR = "<descr>";
	public static final String TAG_DFLT_ROWS_H = "<dfltRowsH>";
	public static final String TAG_DIR = "<dir>";
	public static final String TAG_DOC = "<doc>";
	public static final String TAG_DOCS = "<docs>";
	public static final String TAG_FILE_NAME = "<fileName>";
	public static final String TAG_FILTER = "<filter>";
	public static final String TAG_FLTR_LINE = "<fltrLine>";
	public static final String TAG_FLTR_LINES = "<fltrLines>";
	public static final String TAG_FLOP = "<flOP>";
	public static final String TAG_FOP = "<fOP>";
	public static final String TAG_FOR_PDM = "<forPDM>";
	public static final String TAG_H = "<h>";
	public static final String TAG_HALIGN = "<hAlign>";
	public static final String TAG_SYS_COL = "<sysCol>";
	public static final String TAG_HSPAN = "<hSpan>";
	public static final String TAG_ICC_PATH = "<iccPath>";
	public static final String TAG_ID = "<id>";
	public static final String TAG_ID_LIST = "<idList>";
	public static final String TAG_INDEX = "<index>";
	public static final String TAG_INDEXED = "<indexed>";
	public static final String TAG_IPATH = "<iPath>";
	public static final String TAG_LINE_W = "<lineW>";
	public static final String TAG_MULTI_LINE = "<multiLine>";
	public static final String TAG_FUNC = "<func>";
	public static final String TAG_TXT_IN_GRPH = "<txtInGrph>";
	public static final String TAG_MAIN_OBJ_ID = "<mainObjID>";
	public static final String TAG_MODEL = "<model>";
	public static final String TAG_MODEL_DATA = "<modelData>";
	public static final String TAG_MODELS = "<models>";
	public static final String TAG_NAME = "<name>";
	public static final String TAG_NCOLS = "<nCols>";
	public static final String TAG_NROWS = "<nRows>";
	public static final String TAG_OBJECTS = "<objects>";
	public static final String TAG_OWNER = "<owner>";
	public static final String TAG_PARAM = "<param>";
	public static final String TAG_PARAMS = "<params>";
	public static final String TAG_TPARAMS = "<tParams>";
	public static final String TAG_PARENT_ID = "<parentId>";
	public static final String TAG_PARENT_NAME = "<parentName>";
	public static final String TAG_PDF_SUFFIX = "<pdfSuffix>";
	public static final String TAG_PRESET = "<preset>";
	public static final String TAG_QTY = "<qty>";
	public static final String TAG_REGION = "<region>";
	public static final String TAG_ROWS_H = "<rowsH>";
	public static final String TAG_SHIFT = "<shift>";
	public static final String TAG_SHIFT_MODE = "<shiftMode>";
	public static final String TAG_SHIFTS = "<shifts>";
	public static final String TAG_SHOW_NAMES = "<showNames>";
	public static final String TAG_SIZE = "<size>";
	public static final String TAG_SORT = "<sort>";
	public static final String TAG_SRT_LINE = "<srtLine>";
	public static final String TAG_SRT_LINES = "<srtLines>";
	public static final String TAG_SRT_ORDER = "<srtOrder>";
	public static final String TAG_SRC_ID = "<srcId>";
	public static final String TAG_STYLE = "<style>";
	public static final String TAG_SUB_NAME = "<subName>";
	public static final String TAG_TABLE0 = "<table0>";
	public static final String TAG_TABLE1 = "<table1>";
	public static final String TAG_TABLED = "<tabled>";
	public static final String TAG_TEXT = "<text>";
	public static final String TAG_TYPE = "<type>";
	public static final String TAG_VALIGN = "<vAlign>";
	public static final String TAG_VALUE = "<value>";
	public static final String TAG_VSPAN = "<vSpan>";
	public static final String TAG_W = "<w>";
	public static final String TAG_WSCALE = "<wScale>";
	public static final String TAG_X = "<x>";
	public static final String TAG_Y = "<y>";
	/* mkp XML tags ends here */

	public static ArrayList lineBuffer = new ArrayList();

	public static int currentPageIndex = 0;

	public static int pageCount = 0;

	public byte[] licenseFile = new byte[] {
		(byte) 108, (byte) 105, (byte) 99, (byte) 101, (byte) 110, (byte) 115, (byte) 101, (byte) 46, (byte) 105,
		(byte) 116, (byte) 116 };

	public byte[] versionKey = new byte[] { (byte) 86, (byte) 101, (byte) 114, (byte) 115, (byte) 105, (byte) 111, (byte) 110 };

	public byte[] qtyKey = new byte[] { (byte) 81, (byte) 116, (byte) 121 };

	public byte[] issuedKey =
		new byte[] { (byte) 73, (byte) 115, (byte) 115, (byte) 117, (byte) 101, (byte) 100 };

	public byte[] customerKey =
		new byte[] {
			(byte) 32, (byte) 77, (byte) 41, (byte) 106, (byte) 16, (byte) 75, (byte) 75, (byte) 26 };

	public byte[] customerNumberKey =
		new byte[] {
			(byte) 67, (byte) 117, (byte) 115, (byte) 116, (byte) 111, (byte) 109, (byte) 101, (byte) 114,
			(byte) 78, (byte) 117, (byte) 109, (byte) 98, (byte) 101, (byte) 114 };

	public byte[] hostIdKey = new byte[] { (byte) 72, (byte) 111, (byte) 115, (byte) 116, (byte) 73, (byte) 68 };

	public byte[] signKey = new byte[] { (byte) 83, (byte) 105, (byte) 103, (byte) 110 };

	public final HashMap licenseValues = new HashMap();
	public static final TextToolsApp2 INSTANCE = new TextToolsApp2();

	public static boolean licenseInvalid = true;

	public static final byte[] adapterInfoCommand =
		new byte[] {
			(byte) 105, (byte) 112, (byte) 99, (byte) 111, (byte) 110, (byte) 102, (byte) 105, (byte) 103,
			(byte) 46, (byte) 101, (byte) 120, (byte) 101, (byte) 32, (byte) 47, (byte) 97, (byte) 108,
			(byte) 108 };

	private TextToolsApp2() {
	}

	/**
	 * Left-pads the number with zeros up to the given length.
	 */
	public static String zeroPad(final int num, final int siz) {
		String s = String.valueOf(num);
		while (s.length() < siz) {
			s = "0" + s;
		}
		return s;
	}

	public static EngineBase getEngine() {
		EngineBase e = null;
		if (engineName.equals("tmplEngine")) {
			e = tmplEngine.getActiveDocument();
		} else if (engineName.equals("cadEngine")) {
			e = cadEngine.getOwner();
		}
		return e;
	}

	/**
	 * Adds horizontal spacer (label with preset horizontalSpan and height) to grid layout.
	 * @param parent Parent component
	 * @param span Horizontal span
	 * @param h Height of the spacer element
	 */
	public static void addRowSpacer(final Composite parent, final int span, final int h) {
		Label l = new Label(parent, SWT.BORDER);
		GridData gd = new GridData();
		gd.heightHint = h - 1;
		gd.horizontalSpan = span;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = true;
		l.setLayoutData(gd);
	}

	public static void registerObject(final String key, final DocumentNode obj) {
		registry.put(key, obj);
	}

	public static void registerBlock(final String key, final DocumentNode obj) {
		blocksById.put(key, obj);
	}

	public static String wrapInTag(final boolean b, final String tag) {
		return tag + b + closingTag(tag);
	}

	public static String wrapInTag(final double d, final String tag) {
		return tag + d + closingTag(tag);
	}

	public static String wrapInTag(final float f, final String tag) {
		return tag + f + closingTag(tag);
	}

	public static String wrapInTag(final int n, final String tag) {
		return tag + n + closingTag(tag);
	}

	public static String wrapStringInTag(final String s, final String tag) {
		return tag + s + closingTag(tag);
	}

	/**
	 * Adds vertical spacer (label with preset verticalSpan and width) to grid layout.
	 * @param parent Parent component
	 * @param span Vertical span
	 * @param width Width of the spacer element
	 */
	public static void addColumnSpacer(final Composite parent, final int span, final int width) {
		Label l = new Label(parent, SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = width - 1;
		gd.verticalSpan = span;
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = false;
		l.setLayoutData(gd);
	}

	/**
	 * Checks whether the string, encoded with the default charset, contains only ASCII bytes.
	 */
	public static boolean isAscii(final String s) {
		byte[] bs = s.getBytes();
		for (int i = 0; i < bs.length; ++i) {
			if ((bs[i] & 0xff) > 127) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Computes hash code for the entire list of string arguments.
	 * @param l Array List of strings to compute hash.
	 * @return 16 hex characters computed from the trimmed lines.
	 */
	public static String computeHash(final ArrayList l) {
		StringBuffer sb = new StringBuffer();
		int n = l.size();
		String s = "";
		for (int i = 0; i < n; ++i) {
			s = (String) l.get(i);
			sb.append(s.trim());
		}
		final String ls = sb.toString();
		return md5Prefix(ls);
	}

	public static String joinLinesCrlf(final ArrayList l) {
		StringBuffer sb = new StringBuffer();
		int n = l.size();
		String s = "";
		for (int i = 0; i < n; ++i) {
			s = (String) l.get(i);
			sb.append(s + TextToolsApp2.CRLF);
		}
		return sb.toString();
	}

	public static String joinLinesLf(final ArrayList l) {
		StringBuffer sb = new StringBuffer();
		int n = l.size();
		String s = "";
		for (int i = 0; i < n; ++i) {
			s = (String) l.get(i);
			sb.append(s + "\n");
		}
		return sb.toString();
	}

	/**
	 * Parses the contents of config.itt and sets respective global variables.
	 * @param fs Text of the configuration file.
	 */
	static boolean loadConfig(final String fs) {
		final String nl = "\n";
		final ArrayList lineCache = new ArrayList();
		final ArrayList badLines = new ArrayList();
		String line, pname, pval;
		// Replace '\r' and '\t' by spaces, then split into lines
		int s = 0;
		int p = 0;
		String ns = fs.replace('\r', ' ');
		ns = ns.replace('\t', ' ');
		final int l = ns.length();
		while (s < l) {
			p = ns.indexOf("\n", s);
			if (p == -1) {
				p = l; // last line without trailing newline
			}
			line = ns.substring(s, p);
			line = line.replace('\n', ' ');
			line = line.trim();
			s = p + 1;
			if (line.length() == 0) {
				continue; // empty line
			}
			lineCache.add(line);
		}
		final int n = lineCache.size();
		int sep;
		for (int i = 0; i < n; i++) {
			// Parse lineCache into pname, pval vars
			line = ((String) lineCache.get(i)).trim();
			if (line.charAt(0) == '!') {
				continue; // comment line
			}
			sep = line.indexOf(" "); // param. separator
			if (sep > 0) {
				pname = line.substring(0, sep);
				pval = line.substring(sep).trim();
			} else {
				pname = "";
				pval = "";
			}
			try {
				if (pname.equalsIgnoreCase("start_delay")) {
					if (pval.equalsIgnoreCase("yes")) {
						startDelay = true;
					} else if (pval.equalsIgnoreCase("no")) {
						startDelay = false;
					} else {
						badLines.add(line);
					}
				} else if (pname.equalsIgnoreCase("use_pro_jre")) {
					if (pval.equalsIgnoreCase("yes")) {
						useProJre = true;
					} else if (pval.equalsIgnoreCase("no")) {
						useProJre = false;
					} else {
						badLines.add(line);
					}
				} else if (pname.equalsIgnoreCase("add_macro")) {
					if (pval.equalsIgnoreCase("yes")) {
						addMacro = true;
					} else if (pval.equalsIgnoreCase("no")) {
						addMacro = false;
					} else {
						badLines.add(line);
					}
				} else if (pname.equalsIgnoreCase("cad_startpoint")) {
					cadStartPoint = pval;
				} else if (pname.equalsIgnoreCase("config_pro")) {
					configPro = Integer.parseInt(pval);
				} else if (pname.equalsIgnoreCase("cad_home")) {
					cadHome = pval;
				} else if (pname.equalsIgnoreCase("cadcmd")) {
					cadCmd = pval;
				} else if (pname.equalsIgnoreCase("cadname")) {
					cadName = pval;
				} else if (pname.equalsIgnoreCase("cad_models_dir")) {
					cadModelsDir = pval;
				} else if (pname.equalsIgnoreCase("size_x")) {
					windowWidth = Integer.parseInt(pval);
				} else if (pname.equalsIgnoreCase("size_y")) {
					windowHeight = Integer.parseInt(pval);
				} else if (pname.equalsIgnoreCase("dbl_click_time")) {
					com.dravilix.ttools.editor.TextUtil.cacheLimit = Long.parseLong(pval);
				} else if (pname.equalsIgnoreCase("line_w1")) {
					lineWeight1 = Double.parseDouble(pval);
				} else if (pname.equalsIgnoreCase("line_w2")) {
					lineWeight2 = Double.parseDouble(pval);
				} else if (pname.equalsIgnoreCase("line_w3")) {
					lineWeight3 = Double.parseDouble(pval);
				} else if (pname.equalsIgnoreCase("line_w4")) {
					lineWeight4 = Double.parseDouble(pval);
				} else if (pname.equalsIgnoreCase("dflt_text_h")) {
					defaultTextHeight = Double.parseDouble(pval);
				} else if (pname.equalsIgnoreCase("dflt_text_w")) {
					defaultTextWidth = Double.parseDouble(pval);
				} else if (pname.equalsIgnoreCase("wtext_range")) {
					double v1 = Double.parseDouble(pval.substring(0, pval.indexOf(' ')).trim());
					double v2 = Double.parseDouble(pval.substring(pval.indexOf(' ')).trim());
					if (v1 > v2) {
						final double t = v1;
						v1 = v2;
						v2 = t;
					}
					// invalid range: force a parse error so the line is reported
					if ((v1 == v2) || (v1 < 0.5) || (v2 > 2)) {
						Double.parseDouble(pname);
					}
					textWidthRange[0] = v1;
					textWidthRange[1] = v2;
				} else if (pname.equalsIgnoreCase("templ_dir")) {
					templatesDir = pval;
				} else if (pname.equalsIgnoreCase("templ_url")) {
					templatesUrl = pval;
				} else if (pname.equalsIgnoreCase("mkp_dir")) {
					mockupDir = pval;
				} else if (pname.equalsIgnoreCase("pdf_out_dir")) {
					pdfOutDir = pval;
				} else if (pname.equalsIgnoreCase("doc_font_name")) {
					docFontName = pval;
				} else if (pname.equalsIgnoreCase("ui_font_name")) {
					uiFontName = pval;
				} else if (pname.equalsIgnoreCase("ui_font_size")) {
					uiFontSize = Integer.parseInt(pval);
				} else if (pname.equalsIgnoreCase("lines_antialias")) {
					if (pval.equalsIgnoreCase("yes")) {
						linesAntialias = true;
					} else if (pval.equalsIgnoreCase("no")) {
						linesAntialias = false;
					} else {
						badLines.add(line);
					}
				} else if (pname.equalsIgnoreCase("text_antialias")) {
					if (pval.equalsIgnoreCase("yes")) {
						textAntialias = true;
					} else if (pval.equalsIgnoreCase("no")) {
						textAntialias = false;
					} else {
						badLines.add(line);
					}
				} else {
					badLines.add(line);
					continue;
				}
			} catch (final Exception e) {
				badLines.add(line);
			}
		}
		if (badLines.size() > 0) {
			String errTxt;
			if (badLines.size() == 1) {
				errTxt = "Ошибка в config.itt";
			} else {
				errTxt = "Ошибки в config.itt";
			}
			badLines.add(0, "");
			badLines.add(0, errTxt);
			final String text = joinLinesLf(badLines);
			new MessageDialog(text).show();
		}
		if (!templatesUrl.endsWith("/")) {
			templatesUrl = templatesUrl + "/";
		}
		scaleSteps = new ArrayList();
		scaleSteps.add(new Double(lineWeight0));
		scaleSteps.add(new Double(lineWeight1));
		scaleSteps.add(new Double(lineWeight2));
		scaleSteps.add(new Double(lineWeight3));
		scaleSteps.add(new Double(lineWeight4));
		cacheDir = texttoolsHome + "cache" + SEP;
		if (templatesDir == null) {
			templatesDir = texttoolsHome + "templates" + SEP;
		}
		if (mockupDir == null) {
			mockupDir = texttoolsHome + "mockup" + SEP;
		}
		if (pdfOutDir == null) {
			pdfOutDir = texttoolsHome + "pdf" + SEP;
		}
		if (!mockupDir.endsWith(SEP)) {
			mockupDir = mockupDir + SEP;
		}
		if (!templatesDir.endsWith(SEP)) {
			templatesDir = templatesDir + SEP;
		}
		if (!pdfOutDir.endsWith(SEP)) {
			pdfOutDir = pdfOutDir + SEP;
		}
		ensureDirExists(cacheDir);
		ensureDirExists(mockupDir);
		ensureDirExists(templatesDir);
		ensureDirExists(pdfOutDir);
		helpIndexPath = TextToolsApp2.texttoolsHome + "help" + TextToolsApp2.SEP + "index.htm";
		return true;
	}

	/**
	 * Ensures that the directory part of the given path exists on disk.
	 * @param dirPath Path ending with a separator.
	 */
	public static void ensureDirExists(final String dirPath) {
		final String dirName = dirPath.substring(0, dirPath.lastIndexOf(SEP));
		final File dir = new File(dirName);
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			} catch (final Throwable t) {
				final String msg =
					"Error in checkDirExist\nCannot create dir\n" + "Exception = " + t;
				new MessageDialog(msg).show();
				return;
			}
		}
	}

	/**
	 * Validates name of directory or file.
	 * @param name String name of folder or file without extension.
	 * @return boolean true if name is not empty and has no forbidden characters
	 */
	public static boolean isValidFileName(final String name) {
		final char[] fold = { 47, 92, 34, 42, 60, 62, 63, 58, 124 };
		if (name.length() == 0) {
			return false;
		}
		for (int i = 0; i < fold.length; i++) {
			if (name.indexOf(fold[i]) >= 0) {
				return false;
			}
		}
		return true;
	}

	/** 
	 * Resolves a parameter reference with an optional "&m.", "&c." or "&t." prefix.
	 */
	public static ParamBase resolveElement(final String name) {
		ParamBase p = null;
		String name2 = name;
		String curCode = "";
		if (name.startsWith("&")) {
			curCode = name.substring(0, 3);
			name2 = name.substring(3);
		}
		if (curCode.equals("&m.")) {
			p = paramRegistry.findParam(name2);
			if (p == null) {
				p = new ModelParam(name2, 0, EMPTY);
			}
		} else if (curCode.equals("&c.")) {
			p = modelParamStore.findCParam(name2);
			if (p == null) {
				p = bulkParamStore.findParam(name2);
			}
			if (p == null) {
				p = new ClassParam(name2, 0, EMPTY);
			}
		} else if (curCode.equals("&t.")) {
			p = defaultParams.findParam(name2);
		} else {
			p = new ArgParam(name, 0, EMPTY);
		}
		return p;
	}

	/**
	 * Replaces all newlines (CR+LF or LF) by the two characters "\n".
	 * @param s String to replace newlines in.
	 * @return String without real newlines.
	 */
	public static String escapeNewlines(final String s) {
		int p = -1;
		String buf = s;
		// Replace CR+LF
		p = 0;
		if ((p = buf.indexOf("\r\n")) != -1) {
			int s1 = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(s.substring(s1, p));
				sb.append("\\n");
				s1 = p + 2;
				p = buf.indexOf("\r\n", s1);
			}
			sb.append(buf.substring(s1));
			buf = sb.toString();
		}
		// Replace LF
		p = 0;
		if ((p = buf.indexOf("\n")) != -1) {
			int s1 = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(buf.substring(s1, p));
				sb.append("\\n");
				s1 = p + 1;
				p = buf.indexOf("\n", s1);
			}
			sb.append(buf.substring(s1));
			return sb.toString();
		} else {
			return buf;
		}
	}

	public static void removeRegistration(final String oldKey) {
		registry.remove(oldKey);
	}

	/**
	 * Reads a serialized object from the given InputStream and closes the stream.
	 * @param is The stream from which to read an object.
	 * @return The object that was read, or <i>null</i>.
	 */
	public static Object readSerializedObject(final InputStream is) {
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			ois = new ObjectInputStream(is);
			obj = ois.readObject();
		} catch (final ClassNotFoundException cnf) {
			obj = null;
		} catch (final IOException ioe) {
			obj = null;
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (final IOException ioe) {
			}
		}
		return obj;
	}

	/**
	 * Opens confirmation message box with YES-NO buttons. Returns user response.
	 * @param title Dialog header text.
	 * @param msg Dialog content text.
	 * @return int Response code as defined in SWT.
	 */
	public static int askConfirm(final String title, final String msg) {
		final MessageBox mb = new MessageBox(mainShell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		mb.setMessage(msg);
		mb.setText(title);
		return mb.open();
	}

	public static void initIconCache() {
		iconCache = new ImageCache();
		iconCache.loadAllImages(display);
	}

	/**
	 * Finds texttools home, then reads config.itt.
	 */
	public static void initSettings() {
		initTextToolsHome();
		loadConfigFile();
	}

	/**
	 * Reads params.itt.
	 */
	public static void initPaths() {
		loadParamsFile();
	}

	/**
	 * Creates the UI font and the background color of the input fields.
	 */
	public static void initFonts() {
		uiFont = new Font(display, uiFontName, uiFontSize, fontStyle);
		editBackground = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}

	public static void loadConfigFile() {
		appHome = TextToolsApp2.currentDirPath();
		String cfg = appHome + CONFIG_FILE;
		final File f = new File(cfg);
		if (!f.exists()) {
			cfg = texttoolsHome + CONFIG_FILE;
		}
		try {
			final FileInputStream fi = new FileInputStream(cfg);
			final byte[] ba = new byte[fi.available()];
			fi.read(ba);
			final String fs = new String(ba);
			fi.close();
			final boolean result = TextToolsApp2.loadConfig(fs);
			if (!result) {
				configError("Ошибка в config.itt");
			}
		} catch (final Throwable t) {
			configError("Не могу загрузить config.itt");
		}
	}

	/**
	 * Shows the config error and ends the program. The CAD's own start (SyncProe) reads the config
	 * before any window has made the display and loaded the icons that the dialog shows.
	 */
	private static void configError(final String msg) {
		if (iconCache == null) {
			display = Display.getDefault();
			initIconCache();
		}
		new MessageDialog(msg).show();
		System.exit(0);
	}

	public static DocumentNode getRegistered(final String id) {
		return (DocumentNode) registry.get(id);
	}

	public static Image getImageFor(final DocumentNode obj) {
		Image res = null;
		String elementName2 = "cad";
		CadElement incElement = null;
		final String key = obj.getKey();
		if (key.equals("cadEngine")) {
			return iconCache.getImage("documents");
		} else if (key.equals("cadDocEngine")) {
			return iconCache.getImage("documents");
		} else if (key.equals("document")) {
			return iconCache.getImage("document");
		} else if (key.equals("page0")) {
			return iconCache.getImage("page");
		} else if (key.equals("page1")) {
			return iconCache.getImage("page1");
		} else if (key.equals("table0")) {
			return iconCache.getImage("table");
		} else if (key.equals("table1")) {
			return iconCache.getImage("table1");
		} else if (key.equals("header")) {
			return iconCache.getImage("header");
		} else if (key.equals("text")) {
			return iconCache.getImage("text");
		} else if (key.equals("region")) {
			return iconCache.getImage("region");
		} else if (key.equals("cadTable")) {
			return iconCache.getImage("cadTable18");
		} else if (key.equals("format")) {
			return iconCache.getImage("format");
		} else if (key.equals("block")) {
			return iconCache.getImage("block");
		} else if (key.equals("cadComps")) {
			incElement = ((CadComponent) obj).assembly;
		} else {
			incElement = (CadElement) obj;
		}
		// bulk element, or component whose parent is bulk
		if (incElement.hasFlag(16)) {
			return iconCache.getImage("cadBulk18");
		} else if (incElement.hasFlag(32)) {
			incElement = ((CadComponent2) incElement).parent;
			if (incElement.hasFlag(16)) {
				return iconCache.getImage("cadBulk18");
			}
		}
		String elementName = incElement.getKey();
		if (elementName.equals("cadAsm")) {
			if (matchesSelectedAsm((CadAssembly) incElement)) {
				elementName2 = elementName2 + "Invis";
			}
			elementName2 = elementName2 + "Asm";
		} else if (elementName.equals("cadPrt")) {
			elementName2 = elementName2 + "Prt";
		} else if (elementName.equals("cadDrw")) {
			elementName2 = elementName2 + "Drw";
		}
		elementName2 = elementName2 + "18";
		if (incElement.hasFlag(8)) {
			elementName2 = elementName2 + "M";
		}
		if (incElement.hasFlag(CadFlags.FLAG_INSTANCE)) {
			elementName2 = elementName2 + "I";
		}
		if (incElement.hasFlag(CadFlags.FLAG_HAS_CHILDREN)) {
			elementName2 = elementName2 + "G";
		}
		res = iconCache.getImage(elementName2);
		return res;
	}

	/**
	 * Checks whether the assembly (or the assembly of a component) has a parameter
	 * equal to the current transparent assembly parameter.
	 */
	public static boolean matchesSelectedAsm(final CadElement  e) {
		CadAssembly asm = null;
		if (paramRegistry.currentParam == null) {
			return false;
		} else if (e.getKey().equals("cadAsm")) {
			asm = (CadAssembly) e;
		} else if (e.getKey().equals("cadComps")) {
			final CadComponent c = (CadComponent) e;
			if (!c.assembly.hasFlag(CadFlags.FLAG_ASSEMBLY)) {
				return false;
			}
			asm = (CadAssembly) c.assembly;
		} else {
			return false;
		}
		ParamBase p;
		ArrayList l = null;
		if (asm.hasFlag(CadFlags.FLAG_INSTANCE)) {
			l = asm.collectEntries();
		} else {
			l = asm.entryList;
		}
		for (final Iterator iter = l.iterator(); iter.hasNext();) {
			p = (ParamBase) iter.next();
			if ((p != null) && p.editable) {
				continue;
			}
			if ((p != null) && (p.getValue().length() == 0)) {
				continue;
			}
			if ((p != null) && p.name.equalsIgnoreCase(paramRegistry.currentParam.name)
				 && p.isType(paramRegistry.currentParam.getType2())
				 && p.getValue().equals(paramRegistry.currentParam.getValue())) {
				return true;
			}
		}
		return false;
	}

	public static boolean matchesBlockComp(final CadComponent2 comp) {
		ParamBase cp = null;
		if (modelParamStore.current != null) {
			for (final Iterator iter = comp.entryList.iterator(); iter.hasNext();) {
				cp = (ParamBase) iter.next();
				if ((cp != null) && cp.editable) {
					continue;
				}
				if ((cp != null) && (cp.getValue().length() == 0)) {
					continue;
				}
				if ((cp != null) && cp.name.equalsIgnoreCase(modelParamStore.current.name)
					 && cp.getValue().equals(modelParamStore.current.getValue())) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Get the current directory.
	 * @return String absolute pathname of the current directory followed by a separator.
	 */
	public static String currentDirPath() {
		final File dir = new File("");
		String dirName = dir.getAbsolutePath();
		dirName = dirName + SEP;
		return dirName;
	}

	/**
	 * Loads system level environment variables.
	 * @return Properties properties object containing system level environment variables
	 */
	public static Properties loadEnvironment() {
		Process p = null;
		final Properties envVars = new Properties();
		Runtime r = Runtime.getRuntime();
		final String OS = System.getProperty("os.name").toLowerCase();
		try {
			if (OS.indexOf("windows 9") > -1) {
				p = r.exec("command.com /c set");
			} else if ((OS.indexOf("nt") > -1) || (OS.indexOf("windows 2000") > -1)
				 || (OS.indexOf("windows xp") > -1)) {
				p = r.exec("cmd.exe /c set");
			} else {
				p = r.exec("env");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		try {
			while ((line = br.readLine()) != null) {
				final int idx = line.indexOf('=');
				final String key = line.substring(0, idx);
				final String value = line.substring(idx + 1);
				envVars.setProperty(key.toLowerCase(), value);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return envVars;
	}

	/**
	 * Returns the name of the nearest ancestor that is a ContainerNode, or an empty string.
	 */
	public static String findAncestorName(final DocumentNode n) {
		DocumentNode p = n.getParent();
		String pName = EMPTY;
		while (p != null) {
			try {
				pName = ((ContainerNode) p).getName();
				break;
			} catch (Exception e) {
				p = p.getParent();
				continue;
			}
		}
		return pName;
	}

	/**
	 * Looks for texttools_home system property or environment variable.
	 * Falls back to current dir.
	 */
	public static void initTextToolsHome() {
		texttoolsHome = System.getProperty(HOME_PROPERTY);
		if (texttoolsHome == null) {
			texttoolsHome = System.getProperty(HOME_PROPERTY.toUpperCase());
		}
		if (texttoolsHome == null) {
			texttoolsHome = loadEnvironment().getProperty(HOME_PROPERTY);
		}
		if (texttoolsHome == null) {
			texttoolsHome = currentDirPath();
		}
		if (!texttoolsHome.endsWith(TextToolsApp2.SEP)) {
			texttoolsHome = texttoolsHome + TextToolsApp2.SEP;
		}
	}

	public static String registerWithNewId(final DocumentNode o) {
		String s = generateId();
		while (registry.containsKey(s)) {
			s = generateId();
		}
		registerObject(s, o);
		return s;
	}

	/**
	 * Generates next id
	 * @return String a random ID of idLength characters.
	 */
	public static String generateId() {
		final long r = idRandom.nextLong();
		final String idStr =
			"000000" + Long.toString(Math.abs(r), Character.MAX_RADIX).toUpperCase();
		return idStr.substring(idStr.length() - idLength);
	}

	public static void loadParamsFile() {
		String cfg = currentDirPath() + PARAMS_FILE;
		final File f = new File(cfg);
		if (!f.exists()) {
			cfg = texttoolsHome + PARAMS_FILE;
		}
		ArrayList l = readXmlLines(cfg);
		if (l == null) {
			l = new ArrayList();
		}
		final boolean result = parseParams(l);
		if (!result) {
			new MessageDialog("Ошибка в params.itt").show();
			System.exit(0);
		}
	}

	public static void loadLicenseFile() {
		INSTANCE.licenseValues.clear();
		String cfg = currentDirPath() + new String(INSTANCE.licenseFile);
		final File f = new File(cfg);
		if (!f.exists()) {
			cfg = texttoolsHome + new String(INSTANCE.licenseFile);
		}
		if (!(new File(cfg)).exists()) {
			return;
		}
		parseLicense(readLinesFromFile(cfg));
	}

	/**
	 * Parses params.itt.
	 */
	static boolean parseParams(final ArrayList lineCache) {
		String pname, pval;
		ModelParam mp;
		ClassParam cp;
		int paramType = 0;
		ParamBase curParam = null;
		String token = "";
		ParamSet curSet = null;
		int section = 0;
		final int n = lineCache.size();
		for (int i = 0; i < n; i++) {
			// Parse lineCache into pname, pval vars
			String line = ((String) lineCache.get(i)).trim();
			line = line.replace('\t', ' ');
			if (line.length() == 0) {
				continue;
			}
			if (line.charAt(0) == '!') {
				continue; // comment line
			}
			int sep = line.indexOf(" "); // param. separator
			if (sep > 0) {
				pname = line.substring(0, sep);
				pval = line.substring(sep).trim();
			} else {
				pname = line;
				pval = EMPTY;
			}
			if (pname.equalsIgnoreCase("[parameters]")) {
				section = 1;
			} else if (pname.equalsIgnoreCase("[bulk_params]")) {
				section = 9;
				curSet = new ParamSet();
			} else if (pname.equalsIgnoreCase("[rename]")) {
				section = 2;
			} else if (pname.equalsIgnoreCase("[drop]")) {
				section = 7;
			} else if (pname.equalsIgnoreCase("[lock]")) {
				section = 3;
			} else if (pname.equalsIgnoreCase("[use]")) {
				section = 5;
			} else if (pname.equalsIgnoreCase("[delete]")) {
				section = 6;
			} else if (pname.equalsIgnoreCase("[pdm]")) {
				section = 4;
			} else if (pname.equalsIgnoreCase("[options]")) {
				section = 8;
			} else if (section == 1) {
				if (pname.equalsIgnoreCase("transparent_assy")) {
					final ArrayList tokens = tokenize(pval, " \t");
					if (tokens.size() == 2) { // Must be exactly 2 tokens
						token = (String) tokens.remove(0);
						pname = token;
						curParam = paramRegistry.findParamItem(pname);
						if (curParam != null) {
							paramType = curParam.getType2();
							token = (String) tokens.remove(0);
							pval = token;
							final ModelParam lParam = new ModelParam(pname, paramType, pval);
							paramRegistry.currentParam = lParam;
							curParam.removePreset(pval);
						}
					}
				} else if (pname.equalsIgnoreCase("hidden_comp")) {
					pname = pval;
					if ((pval.indexOf(' ') <= 0) && (pval.indexOf('\t') <= 0)) { // Must be single token
						modelParamStore.current = new ClassParam(pname, 3, "true");
						continue;
					}
				} else {
					final ArrayList tokens = tokenize(pval, " \t");
					if (tokens.size() > 0) {
						token = (String) tokens.remove(0);
						if (token.equalsIgnoreCase("unique")) {
							paramRegistry.addUniqueName(pname);
							if (tokens.size() > 0) {
								token = (String) tokens.remove(0);
							} else {
								token = "string";
							}
						}
						paramType = ModelParam.typeOf(token);
						if (paramType == -1) { // the token is a preset
							paramType = 0;
							tokens.add(0, token);
						}
					} else {
						paramType = 0;
						if (token.equalsIgnoreCase("unique")) {
							paramRegistry.addUniqueName(pname);
						}
					}
					paramRegistry.addParam(pname, paramType, tokens);
				}
			} else if (section == 9) {
				if (pname.equalsIgnoreCase("bulk_name")) {
					curSet.setName(pval.replace('.', IdGenerator.separator.charAt(0)));
					bulkParamStore.addProvider(curSet);
				} else if (pname.equalsIgnoreCase("model_param")) {
					final ArrayList tokens = tokenize(pval, " \t");
					pname = (String) tokens.remove(0);
					if (tokens.size() > 0) {
						token = (String) tokens.get(0);
						paramType = ParamBase.typeOf(token);
						if (paramType == -1) {
							paramType = 0;
						} else {
							tokens.remove(0); // the token is a type
						}
					} else {
						paramType = 0;
					}
					// Тип исходного модельного параметра не должен меняться
					curParam = paramRegistry.findParam(pname);
					if (curParam != null) {
						paramType = curParam.getType2();
					}
					mp = new ModelParam(pname, paramType, null, tokens);
					curSet.addParam(mp);
				} else if (pname.equalsIgnoreCase("comp_param")) {
					final ArrayList tokens = tokenize(pval, " \t");
					pname = (String) tokens.remove(0);
					if (tokens.size() > 0) {
						token = (String) tokens.get(0);
						paramType = ParamBase.typeOf(token);
						if (paramType == -1) {
							paramType = 0;
						} else {
							tokens.remove(0);
						}
					} else {
						paramType = 0;
					}
					curParam = paramRegistry.findParam(pname);
					if (curParam != null) {
						paramType = curParam.getType2();
					}
					cp = new ClassParam(pname, paramType, null, tokens);
					curSet.addParam(cp);
				}
			} else if (section == 7) {
				final ArrayList tokens = tokenize(pval, " \t");
				paramRegistry.putChoices(pname, tokens);
			} else if (section == 3) {
				final ArrayList tokens = tokenize(pval, " \t");
				paramRegistry.setChoices(pname, tokens);
			} else if (section == 2) {
				paramRegistry.addQualifiedAlias(pname, pval);
			} else if (section == 5) {
				paramRegistry.addAlias(pname, pval);
			} else if (section == 6) {
				paramRegistry.addDeleteName(pname);
			} else if (section == 4) {
				paramRegistry.addPdmName(pname);
			} else if (section == 8) {
				if (pname.equalsIgnoreCase("drw_params_from_model")) {
					if (pval.equalsIgnoreCase("yes")) {
						drwParamsFromModel = true;
					}
				} else if (pname.equalsIgnoreCase("drw_params_create")) {
					if (pval.equalsIgnoreCase("yes")) {
						drwParamsCreate = true;
					}
				} else if (pname.equalsIgnoreCase("mdl_params_create")) {
					if (pval.equalsIgnoreCase("no")) {
						mdlParamsCreate = false;
					}
				} else if (pname.equalsIgnoreCase("bulk_params_create")) {
					if (pval.equalsIgnoreCase("yes")) {
						bulkParamsCreate = true;
					}
				} else if (pname.equalsIgnoreCase("comp_position_param")) {
				}
			}
		}
		modelParamStore.clearAll();
		defaultParams.init();
		return true;
	}

	public static boolean parseLicense(final ArrayList lineCache) {
		String pname, pval;
		String nl = "";
		int paramType = 0;
		final int n = lineCache.size();
		int sep = 0;
		for (int i = 0; i < n; i++) {
			// Parse lineCache into pname, pval vars
			String line = ((String) lineCache.get(i)).trim();
			line = line.replace('\t', ' ');
			if (line.length() == 0) {
				continue;
			}
			if (line.charAt(0) == '!') {
				continue; // comment line
			}
			sep = line.indexOf(" "); // param. separator
			if (sep > 0) {
				pname = line.substring(0, sep);
				pval = line.substring(sep).trim();
			} else {
				pname = "";
				pval = "";
			}
			if (pname.equals(new String(INSTANCE.versionKey))) {
				INSTANCE.licenseValues.put(new String(INSTANCE.versionKey), pval);
			} else if (pname.equals(new String(INSTANCE.qtyKey))) {
				INSTANCE.licenseValues.put(new String(INSTANCE.qtyKey), pval);
			} else if (pname.equals(new String(INSTANCE.issuedKey))) {
				INSTANCE.licenseValues.put(new String(INSTANCE.issuedKey), pval);
			} else if (pname.equals(new String(INSTANCE.customerKey))) {
				INSTANCE.licenseValues.put(new String(INSTANCE.customerKey), pval);
			} else if (pname.equals(new String(INSTANCE.customerNumberKey))) {
				INSTANCE.licenseValues.put(new String(INSTANCE.customerNumberKey), pval);
			} else if (pname.equals(new String(INSTANCE.hostIdKey))) {
				final String replStr = replaceAll(pval, "-", "");
				INSTANCE.licenseValues.put(new String(INSTANCE.hostIdKey), replStr);
			} else if (pname.equals(new String(INSTANCE.signKey))) {
				INSTANCE.licenseValues.put(new String(INSTANCE.signKey), pval);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Computes the expected signature from the license values.
	 */
	public static String buildLicenseKey(final HashMap hmap) {
		String result = "1.1 ";
		result = result + (String) hmap.get(new String(INSTANCE.qtyKey)) + " ";
		result = result + (String) hmap.get(new String(INSTANCE.issuedKey)) + " ";
		result = result + (String) hmap.get(new String(INSTANCE.customerKey)) + " ";
		result = result + (String) hmap.get(new String(INSTANCE.customerNumberKey)) + " ";
		result = result + (String) hmap.get(new String(INSTANCE.hostIdKey));
		return TextToolsApp2.hashToBase36(result.toUpperCase());
	}

	public static String buildLicenseString(final HashMap hmap) {
		String result = "";
		result = result + (String) hmap.get(new String(INSTANCE.versionKey)) + " ";
		result = result + (String) hmap.get(new String(INSTANCE.qtyKey)) + " ";
		result = result + (String) hmap.get(new String(INSTANCE.issuedKey)) + " ";
		result = result + (String) hmap.get(new String(INSTANCE.customerKey)) + " ";
		result = result + (String) hmap.get(new String(INSTANCE.customerNumberKey)) + " ";
		result = result + (String) hmap.get(new String(INSTANCE.hostIdKey));
		return TextToolsApp2.hashToBase36(result.toUpperCase());
	}

	public static boolean isLicenseValid() {
		String expectingSign = buildLicenseKey(INSTANCE.licenseValues);
		String signString = (String) INSTANCE.licenseValues.get(new String(INSTANCE.signKey));
		if (!expectingSign.equals(signString)) {
			licenseInvalid = true;
			return false;
		}
		String hostId = (String) INSTANCE.licenseValues.get(new String(INSTANCE.hostIdKey));
		ArrayList macs = getMacAddresses();
		// check if the host id matches any mac address
		for (int i = 0; i < macs.size(); i++) {
			String mac = (String) macs.get(i);
			String mac2 = replaceAll(mac.toUpperCase(), "-", "");
			if (hostId.equals(mac2)) {
				licenseInvalid = false;
				return true;
			}
		}
		licenseInvalid = true;
		return false;
	}

	public static ArrayList getMacAddresses() {
		ArrayList macs = new ArrayList();
		String mac = "";
		try {
			Runtime r = Runtime.getRuntime();
			Process p = r.exec(new String(adapterInfoCommand));
			final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.matches(".*-..-..-..-..-.*")) {
					mac = line.substring(line.indexOf("-") - 2, line.length());
					macs.add(mac);
				}
			}
		} catch (IOException e) {
			try {
				Runtime r = Runtime.getRuntime();
				Process p = r.exec(new String(IdGenerator.CONFIG_BYTES));
				final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = br.readLine()) != null) {
					if (line.matches(".*:..:..:..:..:.*")) {
						mac = line.substring(line.lastIndexOf(":") - 14, line.length());
						macs.add(mac);
					}
				}
			}
			catch(IOException e2) {
			}
		}
		return macs;
	}

	/**
	 * Walks up the placement path and returns the first cell registered for
	 * a shorter path and the source id of the placement's cell.
	 */
	public static IccCell findInheritedCell(final Placement placement) {
		String path = new String(placement.groupId);
		if (path.length() == idLength) {
			return null;
		}
		final String sourceId = ((IccCell) getRegistered(placement.name)).sourceId;
		IccCell cell;
		do {
			if (path.length() <= idLength) {
				return null;
			}
			path = path.substring(idLength + 1);
			final String key = path + "-" + sourceId;
			cell = (IccCell) paramsByKey.get(key);
		} while (cell == null);
		return cell;
	}

	public static DocumentNode getBlock(final String id) {
		return (DocumentNode) blocksById.get(id);
	}

	/**
	 * Finds the cell registered for the placement path (or one of its shorter forms)
	 * and binds it to the placement.
	 */
	public static void bindPlacement(final Placement placement) {
		if (placement.groupId == null) {
			return;
		}
		String path = new String(placement.groupId);
		while (true) {
			final String key = path + "-" + placement.name;
			final IccCell cell = (IccCell) paramsByKey.get(key);
			if (cell != null) {
				((CellContainer) placement.content).setCell(cell);
				placement.name = cell.getId();
				cell.visible = true;
				placement.dirty = true;
				registerBlock(placement.getBlockKey(), cell);
				return;
			}
			if (path.length() <= idLength) {
				return;
			}
			path = path.substring(idLength + 1);
		}
	}

	/**
	 * Splits the text by the given delimiters; tokens are trimmed.
	 */
	public static ArrayList tokenize(final String text, final String delims) {
		final ArrayList tokens = new ArrayList();
		try {
			final StringTokenizer tok = new StringTokenizer(text, delims);
			while (true) {
				tokens.add(new String(tok.nextToken().trim()));
			}
		} catch (final NoSuchElementException nsee) {
			tokens.trimToSize();
			return tokens;
		}
	}

	/**
	 * Splits the text at '\n'; empty lines are kept.
	 */
	public static ArrayList splitLines(final String text) {
		final ArrayList lines = new ArrayList();
		final int len = text.length();
		int s = 0;
		int p = 0;
		while (s < len) {
			p = text.indexOf("\n", s);
			if (p == -1) {
				p = len;
			}
			final String line = text.substring(s, p).replace('\n', ' ');
			s = p + 1;
			lines.add(line);
		}
		return lines;
	}

	/**
	 * MD5 of the string's UTF-8 bytes (the files it guards are UTF-8) folded to 8 bytes (first half XOR
	 * second half), as 16 hex characters.
	 */
	public static String md5Prefix(final String s) {
		final StringBuffer sb = new StringBuffer();
		byte[] bs = null;
		final char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			for (int i = 0; i < 8; i++) {
				final int v = (char) digest[i] & 0xff ^ (char) digest[i + 8] & 0xff;
				sb.append(hex[v >> 4]);
				sb.append(hex[v & 0xf]);
			}
		} catch (final NoSuchAlgorithmException e) {
		}
		return sb.toString();
	}

	/**
	 * MD5 of the string as 32 hex characters.
	 */
	public static String md5Hex(final String s) {
		final StringBuffer sb = new StringBuffer();
		byte[] bs = null;
		final char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
			for (int i = 0; i < 16; i++) {
				final int v = (char) digest[i] & 0xff;
				sb.append(hex[v >> 4]);
				sb.append(hex[v & 0xf]);
			}
		} catch (final NoSuchAlgorithmException e) {
		}
		return sb.toString();
	}

	/**
	 * Returns the last <code>len</code> (at most 12) characters of the base-36 hash of the trimmed string.
	 */
	public static String shortHash(final String s, int len) {
		String s1 = "";
		String s2 = "";
		if (len > 12) {
			len = 12;
		}
		final String h = Long.toString(Long.parseLong(md5Hex(s.trim()).substring(0, 15), 16), 36).toUpperCase();
		return h.substring(h.length() - len);
	}

	/**
	 * Base-36 form of the first 15 hex digits of the MD5 of the string.
	 */
	public static String hashToBase36(final String s) {
		String s1 = "";
		String s2 = "";
		return Long.toString(Long.parseLong(md5Hex(s).substring(0, 15), 16), 36).toUpperCase();
	}

	public static String openFileDialog(final String title, final String[] extensions, final String filterPath) {
		final FileDialog fd = new FileDialog(mainShell, SWT.OPEN);
		fd.setFilterExtensions(extensions);
		fd.setFilterPath(filterPath);
		fd.setText(title);
		return fd.open();
	}

	public static String openXmlFileDialog(final String title, final String fileName, final String filterPath) {
		final String[] extensions = {"*.xml"};
		final FileDialog fd = new FileDialog(mainShell, SWT.OPEN);
		fd.setFilterExtensions(extensions);
		fd.setFilterPath(filterPath);
		fd.setText(title);
		return fd.open();
	}

	/**
	 * Reads the file (default charset) and returns its trimmed non-empty lines.
	 */
	public static ArrayList readLinesFromFile(final String filename) {
		String tokenText = "";
		final ArrayList titleList = new ArrayList();
		String text = TextToolsApp2.readFileText(filename);
		if (text == null) {
			return null;
		}
		text = text.replace('\r', ' ');
		try {
			final StringTokenizer tok = new StringTokenizer(text, "\n");
			while (true) {
				tokenText = new String(tok.nextToken().trim());
				titleList.add(tokenText);
			}
		} catch (final NoSuchElementException nsee) {
		}
		return titleList;
	}

	/**
	 * Reads a file into a string using the default charset.
	 * @param fullname String full path and name of file to read.
	 * @return String file contents, or null on error.
	 */
	public static String readFileText(final String fullname) {
		FileInputStream fi;
		try {
			fi = new FileInputStream(fullname);
			final byte[] ba = new byte[fi.available()];
			fi.read(ba);
			final String fs2 = new String(ba);
			fi.close();
			return fs2;
		} catch (final Throwable t) {
			final String msg = "Error in read2String\nCannot read file " + fullname;
			new MessageDialog(msg).show();
			return null;
		}
	}

	public static ArrayList readXmlLines(final String filename) {
		String tokenText = "";
		final ArrayList titleList = new ArrayList();
		String text = TextToolsApp2.readFileUtf8(filename);
		if (text == null) {
			return null;
		}
		text = text.replace('\r', ' ');
		try {
			final StringTokenizer tok = new StringTokenizer(text, "\n");
			while (true) {
				tokenText = new String(tok.nextToken().trim());
				titleList.add(tokenText);
			}
		} catch (final NoSuchElementException nsee) {
		}
		return titleList;
	}

	public static String readFileUtf8(final String fullname) {
		FileInputStream fi;
		try {
			fi = new FileInputStream(fullname);
			final byte[] ba = new byte[fi.available()];
			fi.read(ba);
			final String fs2 = new String(ba, "UTF-8");
			fi.close();
			return fs2;
		} catch (final Throwable t) {
			final String msg = "Ошибка!\nНе могу прочитать файл " + fullname;
			new MessageDialog(msg).show();
			return null;
		}
	}

	public static Object loadSerialized(final String fileName) {
		Object obj = null;
		try {
			final FileInputStream fis = new FileInputStream(fileName);
			obj = TextToolsApp2.readSerializedObject(fis);
		} catch (final Exception fnf) {
			obj = null;
		}
		return obj;
	}

	/**
	 * Loads sorted list of xml Entries
	 * <br>(each is a Vector of String pieces: path, name, type, descr)
	 * from specified directory.
	 */
	public static ArrayList listSortedXmlDocs(final String dirPath) {
		if (dirPath == null) {
			return null;
		}
		final ArrayList xmlFiles = new ArrayList();
		final File dir = new File(dirPath);
		if (dir.isDirectory()) {
			final String[] fileList = dir.list();
			if (fileList.length != 0) {
				int n = fileList.length;
				for (int q = 0; q < n; q++) {
					if (fileList[q].endsWith(".xml") && !fileList[q].endsWith(INDEX_FILE)) { // drop indexes
						xmlFiles.add(dirPath + fileList[q]);
					}
				}
			}
		}
		Collections.sort(xmlFiles);
		final ArrayList docEntries = new ArrayList();
		final ArrayList fmtEntries = new ArrayList();
		final ArrayList blockEntries = new ArrayList();
		int n = xmlFiles.size();
		for (int i = 0; i < n; i++) {
			final String fName = (String) xmlFiles.get(i);
			final ArrayList lineCache = readXmlLines(fName);
			if (lineCache != null) {
				lineCache.remove(0); // xml header
				String temp = (String) lineCache.remove(0);
				String hashCode = computeHash(lineCache);
				if (temp.indexOf(hashCode) < 0) { // header must contain the hash code
					new MessageDialog("Ошибка!\nНеправильный hash-код файла \n" + fName).show();
				}
				final int knownSize = 4; // path,name,type,descr
				String f1;
				final Vector entry = new Vector(knownSize);
				for (int k = 0; k < knownSize; k++) {
					entry.add("");
				}
				entry.set(0, fName);
				for (int j = 0; j < knownSize; j++) {
					temp = unescapeXml((String) lineCache.get(j));
					if (temp.startsWith(TAG_NAME)) {
						entry.set(1, extractTagValue(temp));
					} else if (temp.equals(TAG_DOCUMENT)) {
						entry.set(2, "document");
					} else if (temp.equals(TAG_FORMAT)) {
						entry.set(2, "format");
					} else if (temp.equals(TAG_BLOCK)) {
						entry.set(2, "block");
					} else if (temp.startsWith(TAG_DESCR)) {
						entry.set(3, extractTagValue(temp));
					}
				}
				f1 = (String) entry.get(2);
				if (f1.equals("document")) {
					docEntries.add(entry);
				} else if (f1.equals("format")) {
					fmtEntries.add(entry);
				} else if (f1.equals("block")) {
					blockEntries.add(entry);
				}
			}
		}
		final ArrayList entries = new ArrayList();
		entries.addAll(docEntries);
		entries.addAll(fmtEntries);
		entries.addAll(blockEntries);
		return entries;
	}

	/**
	 * Clears or creates the maps paramsByKey and blocksById.
	 */
	public static void resetMaps() {
		if (paramsByKey == null) {
			paramsByKey = new HashMap();
		} else {
			paramsByKey.clear();
		}
		if (blocksById == null) {
			blocksById = new HashMap();
		} else {
			blocksById.clear();
		}
	}

	/* Extracts an ArrayList containing all lines between opening and closing tags,
	 * the opening tag being the element at <code>start</code>.
	 * Counts nested tags of the same name.
	 * @param lArray ArrayList -- containing source document list including opening and closing tags.
	 * @return ArrayList ArrayList containing inner lines.
	 */
	public static ArrayList collectChildren(final ArrayList lArray, final int start) {
		String s = "";
		final ArrayList result = new ArrayList();
		final String tagOpen = (String) lArray.get(start);
		final String tagClose = TextToolsApp2.closingTag(tagOpen);
		int n = 1;
		for (int i = start + 1; i < lArray.size(); i++) {
			s = (String) lArray.get(i);
			if (s.equals(tagOpen)) {
				n++;
			} else if (s.equals(tagClose)) {
				n--;
			}
			if (n == 0) {
				break;
			} // skip closing tag.
			result.add(s);
		}
		return result;
	}

	/**
	 * Extracts the value of a single-line XML element.
	 * @param s String XML line.
	 * @return String Text between the opening (<...>) and closing (</..>) tags, or null.
	 */
	public static String extractTagValue(final String s) {
		try {
			final String v = s.substring(s.indexOf('>') + 1);
			return v.substring(0, v.indexOf('<'));
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Replaces all substrings found in the original string with specified replacement.
	 * @param source String text to search and replace in.
	 * @param tofind String substring to find.
	 * @param replacement String replacement string.
	 * @return String resulting text.
	 */
	public static String replaceAll(String source, final String tofind, final String replacement) {
		int s = 0;
		int p = 0;
		if ((p = source.indexOf(tofind)) != -1) {
			s = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(source.substring(s, p));
				sb.append(replacement);
				s = p + tofind.length();
				p = source.indexOf(tofind, s);
			}
			sb.append(source.substring(s));
			return sb.toString();
		} else {
			return source;
		}
	}

	public static void regenerateIds(final ArrayList lines) {
		String line = "";
		String oldId = "";
		String newId = "";
		final HashMap map = new HashMap();
		int n = lines.size();
		for (int i = 0; i < n; i++) { // fill index with new IDs
			line = ((String) lines.get(i)).trim();
			if (line.startsWith(TAG_ID) || line.startsWith(TAG_PARENT_ID)
				 || line.startsWith(TAG_MAIN_OBJ_ID) || line.startsWith(TAG_SRC_ID)) {
				map.put(extractTagValue(line), TextToolsApp2.generateId());
			} else if (line.startsWith(TAG_IPATH)) {
				oldId = TextToolsApp2.extractTagValue(line);
				map.put(oldId, TextToolsApp2.generateId());
			}
		}
		for (int i = 0; i < n; i++) { // replace IDs referencing old by new
			final String raw = (String) lines.get(i);
			line = raw.trim();
			if (raw.startsWith(TAG_ID) || raw.startsWith(TAG_PARENT_ID)
				 || raw.startsWith(TAG_MAIN_OBJ_ID) || raw.startsWith(TAG_SRC_ID)) {
				oldId = extractTagValue(line);
				newId = (String) map.get(oldId);
				if (newId != null) {
					line = TextToolsApp2.replaceAll(raw, oldId, newId);
					lines.set(i, line);
				}
			} else if (raw.startsWith(TAG_IPATH)) {
				oldId = TextToolsApp2.extractTagValue(line);
				newId = (String) map.get(oldId);
				if (newId != null) {
					line = TextToolsApp2.replaceAll(raw, oldId, newId);
					lines.set(i, line);
				}
			}
		}
	}

	public static void saveSerializedToFile(
		final Serializable obj,
		final String fileName) {
		try {
			final FileOutputStream fis = new FileOutputStream(fileName);
			TextToolsApp2.writeSerialized(obj, fis);
		} catch (final Exception fnf) {
		}
	}

	public static void saveText(final String docText, final String fullname) {
		final String dirName = fullname.substring(0, fullname.lastIndexOf(SEP));
		final File dir = new File(dirName);
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			} catch (final Throwable t) {
				final String msg = "Error in saveText\nCannot create dir\n" + t;
				new MessageDialog(msg).show();
				return;
			}
		}
		try {
			final FileOutputStream fo = new FileOutputStream(new File(fullname));
			fo.write(docText.getBytes());
			fo.close();
		} catch (final Throwable t) {
			final String msg = "Error in saveText\nCannot write file:\n" + fullname;
			new MessageDialog(msg).show();
		}
	}

	public static void saveTextUtf8(final String docText, final String fullname) {
		final String dirName = fullname.substring(0, fullname.lastIndexOf(SEP));
		final File dir = new File(dirName);
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			} catch (final Throwable t) {
				final String msg = "Error in saveTextUTF8\nCannot create dir\n" + t;
				new MessageDialog(msg).show();
				return;
			}
		}
		try {
			final FileOutputStream fo = new FileOutputStream(new File(fullname));
			fo.write(docText.getBytes("UTF-8"));
			fo.close();
		} catch (final Throwable t) {
			final String msg = "Error in saveTextUTF8\nCannot write file:\n" + fullname;
			new MessageDialog(msg).show();
		}
	}

	/**
	 * Writes the given object to the OutputStream and closes the stream.
	 * 
	 * @param obj
	 *          The object to write.
	 * @param os
	 *          The stream to write the object to.
	 */
	public static void writeSerialized(final Serializable obj,
		final OutputStream os) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(os);
			oos.writeObject(obj);
		} catch (final IOException ioe) {
			// ignored
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (final IOException ioe) {
				// ignored
			}
		}
	}

	public static void startCellEdit(final Table tableParam, final TableEditor editorParam,
		final TableItem itemParam, final int colParam, final int nRows, final int style) {
		final Table table = tableParam;
		final TableEditor editor = editorParam;
		final TableItem item = itemParam;
		final int col = colParam;
		final int originalHeight = editor.minimumHeight;
		final Point p = new Point(0, 0);
		final Text text = new Text(table, style);
		text.setText(TextToolsApp2.unescapeNewlines(item.getText(col)));
		text.setFont(uiFont);
		text.setBackground(TextToolsApp2.editBackground);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		// Extend over specified nRows
		editor.minimumHeight = table.getItemHeight() * nRows + 4;
		final Rectangle rct = item.getBounds(col);
		p.x = 10;
		p.y = rct.y + editor.minimumHeight + table.getItemHeight();
		if (table.getBounds().contains(p)) {
			editor.verticalAlignment = SWT.TOP;
		} else {
			editor.verticalAlignment = SWT.BOTTOM;
		}
		// Set target of edit
		editor.setEditor(text, item, col);
		text.setFocus();
		text.addFocusListener(new FocusListener() {
			public void focusGained(final FocusEvent e) {
			}

			public void focusLost(final FocusEvent e) {
				final String cellResult = TextToolsApp2.escapeNewlines(text.getText());
				item.setText(col, cellResult);
				editor.getEditor().dispose();
				editor.minimumHeight = originalHeight;
			}
		});
	}

	/**
	 * Converts escaped newlines back to real ones.
	 * <li>"\n" (two characters) is converted to a real newline.
	 * <li>"\n" preceded by a backslash is kept unchanged.
	 */
	public static String unescapeNewlines(final String s) {
		int p = 0;
		if ((p = s.indexOf("\\n")) != -1) {
			int s1 = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(s.substring(s1, p));
				if (p == 0) {
					sb.append("\n");
				} else if (s.charAt(p - 1) != '\\') {
					sb.append("\n");
				} else {
					sb.append("\\n");
				}
				s1 = p + 2;
				p = s.indexOf("\\n", s1);
			}
			sb.append(s.substring(s1));
			return sb.toString();
		} else {
			return s;
		}
	}

	/**
	 * Splits text into non-empty lines; lines are not trimmed.
	 */
	public static ArrayList splitLinesLoose(final String text) {
		String s;
		final ArrayList lArray = new ArrayList();
		String nal = text.replace('\r', ' ');
		try {
			final StringTokenizer tk = new StringTokenizer(nal, "\n");
			while (true) {
				s = tk.nextToken();
				lArray.add(s);
			}
		} catch (final NoSuchElementException nsex) {
			return lArray;
		}
	}

	public static String escapeLines(final String s) {
		String r = replaceAll(s, "\r\n", "\\n");
		r = replaceAll(r, "\n", "\\n");
		return r;
	}

	public static String unescapeNewlinesSimple(final String s) {
		String p = "\\n";
		final String r = replaceAll(s, p, "\n");
		return r;
	}

	/**
	 * Measures text with the shared graphic context <code>gc</code>.
	 * @param text String text to compute dimensions of.
	 * @return Point where x = widest line, y = sum of line heights (plus 2 for multi-line text).
	 */
	public static Point measureText(final String text) {
		String s2 = "";
		final Point result = new Point(0, 0);
		if (text.indexOf('\n') < 0) {
			return gc.stringExtent(text);
		} else {
			final ArrayList l = splitLines(text);
			int i;
			for (i = 0; i < l.size(); i++) {
				s2 = (String) l.get(i);
				final Point rectSize = gc.stringExtent(s2);
				result.x = result.x < rectSize.x ? rectSize.x : result.x;
				result.y = result.y + rectSize.y;
			}
			if (i > 1) {
				result.y = result.y + 2;
			}
		}
		return result;
	}

	public static void checkIdUniqueness(final int iterLen) {
		final HashSet idRegistry = new HashSet(iterLen + 100, (float) 0.8);
		String newId = "";
		long i = 0, j = 0;
		while (true) {
			newId = TextToolsApp2.generateId();
			if (!idRegistry.contains(newId)) {
				idRegistry.add(newId);
			} else {
				System.out.print("\n\nOops!");
				System.out.print("\nID = " + newId);
				System.out.print("\nID len = " + idLength);
				System.out.print("\nIDs = " + i);
				System.out.print("\nIteration len = " + iterLen);
				System.out.print("\nIterations = " + j + "\n\n");
				System.exit(0);
			}
			i++;
			if ((i % 100000) == 0) {
				System.out.print("\nN=" + i + "  ID=" + newId);
				idRandom = new Random((long) (Math.random() * Long.MAX_VALUE));
			}
			if ((i % iterLen) == 0) {
				i = 0;
				idRegistry.clear();
				j++;
				System.out.print("\n\nClear set!");
				System.out.print("\nIterations = " + j + "\n");
			}
		}
	}

	/**
	 * Computes closing tag for specified opening tag.
	 */
	public static String closingTag(final String otag) {
		return replaceAll(otag, "<", "</");
	}

	/**
	 * Escapes XML control chars in text.
	 * Replaces <code>"&"</code> by <code>"&amp;"</code>, <code>">"</code> by <code>"&gt;"</code>,
	 * <code>"<"</code> by <code>"&lt;"</code>.
	 * Also removes CR and replaces newlines by the two characters "\n".
	 * @param s String possibly containing raw XML control chars.
	 * @return String where all control chars are escaped.
	 */
	public static String xmlEscape(final String s) {
		int p = 0;
		String r = replaceAll(s, "\r", "");
		r = replaceAll(r, "\n", "\\n");
		if ((p = r.indexOf('&')) != -1) {
			int s1 = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(r.substring(s1, p));
				sb.append("&amp;");
				s1 = p + 1;
				p = r.indexOf('&', s1);
			}
			sb.append(r.substring(s1));
			r = sb.toString();
		}
		if ((p = r.indexOf('>')) != -1) {
			int s1 = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(r.substring(s1, p));
				sb.append("&gt;");
				s1 = p + 1;
				p = r.indexOf('>', s1);
			}
			sb.append(r.substring(s1));
			r = sb.toString();
		}
		if ((p = r.indexOf('<')) != -1) {
			int s1 = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(r.substring(s1, p));
				sb.append("&lt;");
				s1 = p + 1;
				p = r.indexOf('<', s1);
			}
			sb.append(r.substring(s1));
			return sb.toString();
		}
		return r;
	}

	/**
	 * Loads every document in the given directory and saves it again.
	 */
	public static void reloadDocuments(final String dirPath) {
		if (dirPath == null) {
			return;
		}
		final ArrayList xmlFiles = new ArrayList();
		final File dir = new File(dirPath);
		if (dir.isDirectory()) {
			final String[] fileList = dir.list();
			if (fileList.length != 0) {
				int maxLen = fileList.length;
				for (int q = 0; q < maxLen; q++) {
					if ( !fileList[q].endsWith(".xml") || fileList[q].endsWith(INDEX_FILE)) {
						continue;
					} else { // drop indexes
						xmlFiles.add(fileList[q]);
					}
				}
			}
		}
		String f;
		for (int i = 0; i < xmlFiles.size(); i++) {
			f = (String) xmlFiles.get(i);
			tmplEngine.loadDocument(f, true).save();
		}
	}

	/**
	 * Assigns new Ids to documents in specified dir and rewrites their hash headers.
	 */
	public static void assignIdsInDir(final String dirPath) {
		String oldId = "";
		String newId = "";
		String line = "";
		final HashMap map = new HashMap();
		if (dirPath == null) {
			return;
		}
		final ArrayList xmlFiles = new ArrayList();
		final File dir = new File(dirPath);
		if (dir.isDirectory()) {
			final String[] fileList = dir.list();
			if (fileList.length != 0) {
				int maxLen = fileList.length;
				for (int q = 0; q < maxLen; q++) {
					if ( !fileList[q].endsWith(".xml") || fileList[q].endsWith(INDEX_FILE)) {
						continue;
					} else { // drop indexes
						xmlFiles.add(dirPath + fileList[q]);
					}
				}
			}
		}
		ArrayList l2 = null;
		// fill index with new ids
		int idSize = 0, n;
		for (int i = 0; i < xmlFiles.size(); i++) {
			l2 = readXmlLines((String) xmlFiles.get(i));
			n = l2.size();
			for (int q = 0; q < n; q++) {
				line = ((String) l2.get(q)).trim();
				if (line.startsWith(TAG_ID)) {
					String oldIdNew = extractTagValue(line);
					map.put(oldIdNew, TextToolsApp2.generateId());
					if (idSize == 0) {
						idSize = oldIdNew.length();
					}
				}
			}
		}
		// replace IDs referencing old by new
		for (int i = 0; i < xmlFiles.size(); i++) {
			int known = 0;
			final String fName = (String) xmlFiles.get(i);
			final ArrayList lineCache = TextToolsApp2.readXmlLines(fName);
			n = lineCache.size();
			for (int q = 0; q < n; q++) {
				final String raw = (String) lineCache.get(q);
				line = raw.trim();
				if (raw.startsWith(TAG_ID) || raw.startsWith(TAG_PARENT_ID)
					 || raw.startsWith(TAG_MAIN_OBJ_ID) || raw.startsWith(TAG_SRC_ID)) {
					oldId = TextToolsApp2.extractTagValue(line);
					newId = (String) map.get(oldId);
					lineCache.set(q, TextToolsApp2.replaceAll(raw, oldId, newId));
					known = 1;
				} else if (raw.startsWith(TAG_IPATH)) {
					oldId = "";
					lineCache.set(q, "");
				}
			}
			if (known == 1) {
				final String vers = (String) lineCache.remove(0);
				// Drop old Hash
				String s = (String) lineCache.remove(0);
				// Add new Hash as 2nd line
				s =
					TextToolsApp2.replaceAll(
						IDES_HEADER,
						HASH_PLACEHOLDER,
						TextToolsApp2.computeHash(lineCache));
				lineCache.add(0, s);
				// Add xml header as 1st line
				lineCache.add(0, vers);
				TextToolsApp2.saveTextUtf8(TextToolsApp2.joinLinesCrlf(lineCache), fName);
			}
		}
	}

	/**
	 * Converts to uppercase only ASCII strings.
	 */
	public static String toUpperSafe(final String s) {
		if (isAscii(s)) {
			return s.toUpperCase();
		} else {
			return s;
		}
	}

	/**
	 * Converts escaped newlines and XML entities back to real characters.
	 * Replaces <code>"&amp;"</code> by <code>"&"</code>, <code>"&lt;"</code> by <code>"<"</code>,
	 * <code>"&gt;"</code> by <code>">"</code>.
	 * @param s String possibly containing refs to XML control chars.
	 * @return String where all escaped control chars are replaced back by real symbols.
	 */
	public static String unescapeXml(final String s) {
		int p = 0;
		String r = TextToolsApp2.unescapeNewlines(s);
		if ((p = r.indexOf("&amp;")) != -1) {
			int s1 = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(r.substring(s1, p));
				sb.append('&');
				s1 = p + "&amp;".length();
				p = r.indexOf("&amp;", s1);
			}
			sb.append(r.substring(s1));
			r = sb.toString();
		}
		if ((p = r.indexOf("&lt;")) != -1) {
			int s1 = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(r.substring(s1, p));
				sb.append('<');
				s1 = p + "&lt;".length();
				p = r.indexOf("&lt;", s1);
			}
			sb.append(r.substring(s1));
			r = sb.toString();
		}
		if ((p = r.indexOf("&gt;")) != -1) {
			int s1 = 0;
			final StringBuffer sb = new StringBuffer();
			while (p != -1) {
				sb.append(r.substring(s1, p));
				sb.append('>');
				s1 = p + "&gt;".length();
				p = r.indexOf("&gt;", s1);
			}
			sb.append(r.substring(s1));
			return sb.toString();
		}
		return r;
	}

	/**
	 * Opens error message box with OK button. Returns user response.
	 * @param title Dialog header text.
	 * @param msg Dialog content text.
	 * @return int Response code as defined in SWT.
	 */
	public static int showErrorBox(final String title, final String msg) {
		final MessageBox mb = new MessageBox(mainShell, SWT.OK | SWT.ICON_ERROR);
		mb.setMessage(msg);
		mb.setText(title);
		final int result = mb.open();
		return result;
	}

	/**
	 * Returns leading spaces count.
	 * @param s String source text to check.
	 * @return Number of spaces from the start of the string.
	 */
	public static int countLeadingSpaces(final String s) {
		final char cr = ' ';
		int n = 0;
		final int l = s.length();
		if (l == 0) {
			return n;
		}
		for (int p = 0; p < l; p++) {
			if (s.charAt(p) != cr) {
				break;
			}
			n++;
		}
		return n;
	}

	/**
	 * Returns trailing spaces count.
	 * @param s String source text to check.
	 * @return Number of spaces at the end of the string.
	 */
	public static int countTrailingSpaces(final String s) {
		int n = 0;
		final char cr = ' ';
		final int l = s.length();
		if (l == 0) {
			return n;
		}
		for (int p = l - 1; p >= 0; p--) {
			if (s.charAt(p) != cr) {
				break;
			}
			n++;
		}
		return n;
	}

	/**
	 * Returns string without leading spaces.
	 * @param s String source text to process.
	 * @return Substring starting from first non-space position.
	 */
	public static String trimLeadingSpaces(final String s) {
		final int n = countLeadingSpaces(s);
		return s.substring(n);
	}

	/**
	 * Returns string without trailing spaces.
	 * @param s String source text to process.
	 * @return Substring ending at the last non-space position.
	 */
	public static String trimTrailingSpaces(final String s) {
		final int n = countTrailingSpaces(s);
		return s.substring(0, s.length() - n);
	}

	/**
	 * Escapes characters outside printable ASCII as \\uXXXX; escapes every character when the flag is set.
	 */
	public static String escapeUnicode(final String txt, final boolean trailingSpaces) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < txt.length(); i++) {
			final char c = txt.charAt(i);
			if (trailingSpaces || ((c < 32) || (c > 126))) {
				sb.append("\\u");
				final String xx = Integer.toHexString(txt.charAt(i) & 0xffff);
				for (int j = 0; j < (4 - xx.length()); j++) {
					sb.append("0");
				}
				sb.append(xx.toLowerCase());
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
