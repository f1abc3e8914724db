/*
 * Links TextTools elements (CadElement) to a CAD session, storing each model's text in string
 * slots and moving its parameters both ways. Text is kept as named string slots under one external
 * data class on each model: splitIntoSlots cuts text into byte-limited chunks for saveData, and
 * loadData reads them back through joinSlots. Parameters are read from model parameters, family
 * table cells or component feature parameters into the element's entry list (syncModel).
 * updateModel writes them back through the push methods, each of which then clears the lists and
 * re-reads through syncModel. The methods share static state: session must be set before any UI,
 * macro or retrieval call, and properties must be loaded before splitIntoSlots, joinSlots or
 * checkLicense run. saveData and loadData stay inert until checkLicense has cleared
 * licenseBlocked.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.param.ClassParam;
import com.dravilix.ttools.param.ModelParam;
import com.ptc.cipjava.jxthrowable;
import com.ptc.cipjava.stringseq;
import com.ptc.pfc.pfcCommand.UICommand;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcExternal.ExternalData;
import com.ptc.pfc.pfcExternal.ExternalDataAccess;
import com.ptc.pfc.pfcExternal.ExternalDataClass;
import com.ptc.pfc.pfcExternal.ExternalDataClasses;
import com.ptc.pfc.pfcExternal.ExternalDataSlot;
import com.ptc.pfc.pfcExternal.ExternalDataSlots;
import com.ptc.pfc.pfcExternal.pfcExternal;
import com.ptc.pfc.pfcFamily.FamColDimension;
import com.ptc.pfc.pfcFamily.FamColParam;
import com.ptc.pfc.pfcFamily.FamilyColumnType;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.ParamValueType;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.Parameters;
import com.ptc.pfc.pfcModelItem.pfcModelItem;
import com.ptc.pfc.pfcSession.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ProeTextTools {
	/**
	 * Shared CAD session used for menus, messages, macros and model retrieval; it must be assigned
	 * before registerMenus or showMessage is called.
	 */
	public static Session session;
	public static final String noModelMessage = " Нет активной модели! ";
	/**
	 * Resource file for menu labels and messages; registerMenus replaces this default with a path
	 * under the TextTools home directory.
	 */
	public static String textToolsFile = "texttools.txt";
	
	/**
	 * Every slot this class reads or writes lives under the one external data class with this
	 * name, so any model carries at most one such class created here.
	 */
	private static final String dataClassName = "_TextTools_";
	/**
	 * Document chunks are stored as this prefix plus a running index (0, 1, 2 ...), and parameter
	 * chunks use the next prefix the same way; the extra "TD" slot also starts with the parameter
	 * prefix, which saveData has to exclude when counting.
	 */
	private static final String docSlotPrefix = "D";
	private static final String paramSlotPrefix = "T";
	/**
	 * May stay null, in which case setHandlerEnabled does nothing.
	 */
	public static AsyncTextSession handler = null;
	/**
	 * Starts blocked; only checkLicense changes it, and saveData and loadData return early while
	 * it is true.
	 */
	private static boolean licenseBlocked = true;

	/**
	 * Each byte array is turned into a String with new String(...) at its point of use, either as
	 * a key into properties or as part of an external command.
	 */
	private static byte[] licenseFileKey = { // license.itt
		0x6C, 0x69, 0x63, 0x65, 0x6E, 0x73, 0x65, 0x2E, 0x69, 0x74, 0x74 };
	private static byte[] versionKey = { // Version
		0x56, 0x65, 0x72, 0x73, 0x69, 0x6F, 0x6E };
	private static byte[] qtyKey = { // Qty
		0x51, 0x74, 0x79 };
	private static byte[] issuedKey = { // Issued
		0x49, 0x73, 0x73, 0x75, 0x65, 0x64 };
	private static byte[] customerKey = { // Customer
		0x43, 0x75, 0x73, 0x74, 0x6F, 0x6D, 0x65, 0x72 };
	private static byte[] customerNumberKey = { // CustomerNumber
		0x43, 0x75, 0x73, 0x74, 0x6F, 0x6D, 0x65, 0x72, 0x4E, 0x75, 0x6D, 0x62, 0x65, 0x72 };
	private static byte[] hostIdKey = { // HostID
		0x48, 0x6F, 0x73, 0x74, 0x49, 0x44 };
	private static byte[] signKey = { // Sign
		0x53, 0x69, 0x67, 0x6E };
	private static byte[] suffixKey = { // T
		0x54 };
	private static byte[] tagKey = { // L
		0x4C };
	/**
	 * License fields keyed by the strings built from the byte arrays; splitIntoSlots, joinSlots
	 * and checkLicense read it without a null check, so it must be filled first.
	 */
	protected static HashMap properties = null;
	/**
	 * Appended to TextToolsApp2.cadHome and run as an external process by queryHostId; the next
	 * array is used the same way by queryCpuId.
	 */
	private static final byte[] hostIdCommandBytes = { // \i486_nt\obj\lmutil.exe lmhostid
		0x5C, 0x69, 0x34, 0x38, 0x36, 0x5F, 0x6E, 0x74, 0x5C, 0x6F, 0x62, 0x6A, 0x5C, 0x6C, 0x6D, 0x75, 0x74,
		0x69, 0x6C, 0x2E, 0x65, 0x78, 0x65, 0x20, 0x6C, 0x6D, 0x68, 0x6F, 0x73, 0x74, 0x69, 0x64 };
	private static final byte[] cpuIdCommandBytes = { // \i486_nt\obj\cpu_id.exe
		0x5C, 0x69, 0x34, 0x38, 0x36, 0x5F, 0x6E, 0x74, 0x5C, 0x6F, 0x62, 0x6A, 0x5C, 0x63, 0x70, 0x75, 0x5F, 0x69,
		0x64, 0x2E, 0x65, 0x78, 0x65 };

	
	/**
	 * The flag is passed straight to setBusy, so true marks the handler busy.
	 */
	public static void setHandlerEnabled(boolean enabled) {
		if (handler != null) {
			handler.setBusy(enabled);
		}
	}
	
	/**
	 * Drives the session through a macro that opens the change-directory dialog, types the name
	 * into the open dialog's input field and presses Open. A failure only shows a message and is
	 * not passed to the caller.
	 */
	public static void openFileInSession(String fileName) {
		try {
			String macroText = "~ Activate `main_dlg_cur` `ProCmdSessionChangeDir.file`;"+
					"~ Update `file_open` `Inputname` `"+fileName;
			macroText += "`;~ Activate `file_open` `Open`;";
			showMessage("msgTT", "RunMacro!");
			session.RunMacro(macroText);
		} catch (jxthrowable e) {
			showMessage("msgTT", "RunMacro failed!");
		}
	}

	/**
	 * Sets up the TextTools menu and its buttons in the session and marks TextToolsApp2 as
	 * connected. Each button follows the same two steps: UICreateCommand binds a command name to
	 * an action object, then UIAddButton places it under the menu with label and help keys looked
	 * up in textToolsFile.
	 */
	public static void registerMenus(boolean editable) throws jxthrowable {
		// Must come before the UI calls below, since each of them names textToolsFile as its
		// resource file.
		textToolsFile = TextToolsApp2.texttoolsHome + "text" + TextToolsApp2.SEP + "texttools.txt";

		TextToolsApp2.cadConnected = true;
		// In the external program MainFrame made the reader and listens on it already.
		if (TextToolsApp2.cadDocument == null) {
			TextToolsApp2.cadDocument = new ProeModelReader();
		}
		
		// The menu has to exist before the buttons that name "TextTools" as their parent are
		// added.
		session.UIAddMenu("TextTools", "Applications", textToolsFile, null);
        
		SyncMockupCommand mockupAction = new SyncMockupCommand();
		UICommand syncCommand = session.UICreateCommand("ProeTextToolsMockup", mockupAction);
		session.UIAddButton(syncCommand, "TextTools", null, "MockupTT", "MockupTT_Help", textToolsFile);
				
		SyncTextToolsCommand sttcommand = new SyncTextToolsCommand();
		syncCommand = session.UICreateCommand("ProeTextToolsEditor", sttcommand);
		session.UIAddButton(syncCommand, "TextTools", null, "EditorTT", "EditorTT_Help", textToolsFile);

		StartTextToolsCommand txtcommand = new StartTextToolsCommand();
		syncCommand = session.UICreateCommand("ProeTextToolsPosSymbol", txtcommand);
		session.UIAddButton(syncCommand, "TextTools", null, "PosSymbolsTT", "PosSymbolsTT_Help", textToolsFile);

		// The fourth button is added only in editable mode; the other three are always present.
		if (editable) {
			SyncTextToolsCommand2 sttcommand2 = new SyncTextToolsCommand2();
			syncCommand = session.UICreateCommand("ProeTextToolsOpen", sttcommand2);
			session.UIAddButton(syncCommand, "TextTools", null, "OpenTT", "OpenTT_Help", textToolsFile);
		}
	}

	/**
	 * Shows one message from textToolsFile, keyed by msgFile and filled with a single parameter.
	 * Any earlier message is cleared first, and errors are swallowed so that a failed message
	 * never interrupts the caller.
	 */
	public static void showMessage(String msgFile, String message) {
		try {
			stringseq paramseq = stringseq.create();
			paramseq.set(0, message);
			session.UIClearMessage();
			session.UIDisplayMessage(textToolsFile, msgFile, paramseq);
		} catch (jxthrowable e) {
		}
	}

	/**
	 * Turns an element's data map into a list of {slotName, text} pairs for saveData. "<docs>"
	 * becomes D0, D1, ... and "<tParams>" becomes T0, T1, ...; "<id>" and any other key produce no
	 * pair. Because HashMap order is unspecified, the docs and params groups may come out in
	 * either order, but the names inside each group are fixed.
	 */
	private static ArrayList splitIntoSlots(HashMap data) {
		ArrayList result = new ArrayList();
		Iterator i1 = data.keySet().iterator();
		String[] slice = (String[]) null;
		String chunk = "";
		String fullText = "";
		String rangeReport = "";
		int start = 0;
		int end = 0;
		int end2 = 0;
		byte[] buffer = (byte[]) null;

		while (i1.hasNext()) {
			String key = (String) i1.next();
			String value = (String) data.get(key);

			if (key.equals("<id>")) {
			} else if (key.equals("<docs>")) {
				start = 0;
				int rangeNum = 0;
				
				// A full window of 511 characters is taken only while more than 511 characters
				// remain; whatever is left after the loop becomes the last slot.
				while ((end = start + 511) < value.length()) {
					chunk = value.substring(start, end);
					
					try {
						buffer = chunk.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					// Here range is how many UTF-8 bytes the chunk runs over 511. The end moves
					// back by a third of that, but by at least 16 characters, until it fits. For
					// example, 511 Cyrillic characters make 1022 bytes; the shifts are 171, 57, 19
					// and then 16, leaving 248 characters, which is 496 bytes.
					int range = buffer.length - 511;
					while (range > 0) {
						int shift = (range + 2) / 3;
						if (shift < 16) {
							shift = 16;
						}
						
						end -= shift;
						chunk = value.substring(start, end);
						try {
							buffer = chunk.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
						range = buffer.length - 511;
					}

					// The post-increment makes the first chunk D0 and leaves rangeNum pointing at
					// the name for the tail.
					String rangeName = docSlotPrefix+rangeNum++;
					slice = new String[2];
					slice[0] = rangeName;
					slice[1] = chunk;
					result.add(slice);
					start = end;
					fullText += chunk;
				}
				
				// The tail is always added. It is empty only when the whole value was empty, and
				// then an empty D0 is written, which joinSlots later drops.
				String rangeName = docSlotPrefix+rangeNum;
				String tail = value.substring(start);
				slice = new String[2];
				slice[0] = rangeName;
				slice[1] = tail;
				result.add(slice);

				// The quantity field is looked up through TextToolsApp2.INSTANCE's key. When it
				// ends with the suffixKey string, a "TD" slot holding the host-id field is added,
				// and joinSlots checks that value on load.
				String quantity = (String) properties.get(new String(TextToolsApp2.INSTANCE.qtyKey));
				
				if (quantity.endsWith(new String(suffixKey))) {
					slice = new String[2];
					slice[0] = "TD";
					slice[1] = (String) properties.get(new String(TextToolsApp2.INSTANCE.hostIdKey));
					result.add(slice);
				}
			} else if (key.equals("<tParams>")) {
				start = 0;

				int rangeNum = 0;
				
				while ((end = start + 511) < value.length()) {
					chunk = value.substring(start, end);
					
					try {
						buffer = chunk.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					int range = buffer.length - 511;
					while (range > 0) {
						int shift = (range + 2) / 3;
						if (shift < 16) {
							shift = 16;
						}
						
						end -= shift;
						chunk = value.substring(start, end);
						try {
							buffer = chunk.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
						range = buffer.length - 511;
					}
					
					String rangeName = paramSlotPrefix+rangeNum++;
					slice = new String[2];
					slice[0] = rangeName;
					slice[1] = chunk;
					result.add(slice);
					start = end;
				}

				String rangeName = paramSlotPrefix+rangeNum;
				String tail = value.substring(start);
				slice = new String[2];
				slice[0] = rangeName;
				slice[1] = tail;
				result.add(slice);
			}
		} 

		return result;
	}
	
	/**
	 * Rebuilds the data map from the raw slot map read by loadData. "<id>" is copied unchanged,
	 * and D0, D1, ... and T0, T1, ... are each concatenated in order until the first missing
	 * index, so a gap cuts off every later chunk. The "TD" check can replace the whole result,
	 * "<id>" included, with an empty map.
	 */
	private static HashMap joinSlots(HashMap rawMap) {
		HashMap result = new HashMap();
		Iterator i1 = null;
		Iterator i2 = null;
		Iterator i3 = null;

		String key = "<id>";
        String value = (String) rawMap.get(key);
        if (value != null)
        	result.put(key, value);

		int rangeNum = 0;
		// After the post-increment rangeNum is 1, so the loop probes D0 first, then D1, and so on.
		String rangeName = docSlotPrefix+rangeNum++;
		StringBuffer buffer = new StringBuffer();
        while ((value = (String) rawMap.get(rangeName)) != null) {
        	buffer.append(value);
        	rangeName = docSlotPrefix+rangeNum++;
        }
        value = buffer.toString();
        // An empty concatenation, such as a lone empty D0, adds no "<docs>" key.
        if (value.length() > 0)
        	result.put("<docs>", value);

        key = "TD";
        value = (String) rawMap.get(key);
		String quantity = (String) properties.get(new String(TextToolsApp2.INSTANCE.qtyKey));
		// With the suffixed quantity, "TD" must be present and equal to the host-id field. Without
		// that suffix, a "TD" slot must be absent. A failed check in either case discards
		// everything.
		if (quantity.endsWith(new String(suffixKey))) {
			String hostId = (String) properties.get(new String(TextToolsApp2.INSTANCE.hostIdKey));
			if (value == null || (! value.equals(hostId))) return new HashMap();
		} else if ((String) rawMap.get(key) != null) {
			return new HashMap();
		}
		
		// The parameter chunks are joined only after the "TD" check has passed.
		rangeNum = 0;
		rangeName = paramSlotPrefix+rangeNum++;
		buffer = new StringBuffer();
        while ((value = (String) rawMap.get(rangeName)) != null) {
        	buffer.append(value);
        	rangeName = paramSlotPrefix+rangeNum++;
        }
        value = buffer.toString();
        if (value.length() > 0)
        	result.put("<tParams>", value);		
		
		return result;
	}
	
	/**
	 * Does nothing when the model has no TextTools class. Otherwise it deletes every slot and the
	 * class itself, recreates the class and writes only "<id>" with the element's full id, so all
	 * D, T and "TD" slots are gone afterwards. Errors while deleting are ignored so that the
	 * recreate is still attempted; an error after that is printed.
	 */
	public static void storeModelId(CadElement parent) {
		Model model = (Model) parent.getUserData();
		ExternalData eddata;
		ExternalDataSlot eds;
		ExternalDataAccess eda;
		ExternalDataClass edc;
		ExternalDataSlot edslot;
		ExternalDataSlots eslots;
        
        try {
            eda = model.AccessExternalData();
            
            edc = findClass(dataClassName, eda);
            if (edc == null) {
            	return;
            }
            try {
	            if (edc != null) {
	                eslots = edc.ListSlots();
	                for (int i = 0; i < eslots.getarraysize(); i++) {
	                    edslot = (ExternalDataSlot) eslots.get(i);
	                    edslot.Delete();
	                }
	                edc.Delete();
	            }
            } catch (jxthrowable e2) {}
            edc = eda.CreateClass(dataClassName);
            
            eddata = pfcExternal.CreateStringExternalData(parent.id);
            eds = edc.CreateSlot("<id>");
            eds.SetValue(eddata);            
            
        } catch (jxthrowable x) {
        	x.printStackTrace();
        }
	}
	
	/**
	 * Creates the class and the slot if needed and overwrites the value. Every error is swallowed,
	 * so the caller cannot tell whether the write took place.
	 */
	public static void writeSlot(Model model, String key, String value) {
		ExternalData eddata;
		ExternalDataSlot eds;
		ExternalDataAccess eda;
		ExternalDataClass edc;

        try {
            eda = model.AccessExternalData();

            edc = findClass(dataClassName, eda);
            if (edc == null) {
            	edc = eda.CreateClass(dataClassName);
            }
            eddata = pfcExternal.CreateStringExternalData(value);
            eds = findSlot(edc, key);
            if (eds == null) {
            	eds = edc.CreateSlot(key);
            }
            eds.SetValue(eddata);            
            
        } catch (jxthrowable x) {
        }
	}

	/**
	 * Returns null when the class or the slot is missing or the CAD call fails; otherwise it
	 * returns the first slot whose name matches.
	 */
	public static String readSlot(Model model, String key) {
		ExternalDataAccess eda = null;
		ExternalDataClass edc = null;
		ExternalDataSlot edslot1 = null;
		ExternalDataSlots eslots = null;
		ExternalData edata = null;

        try {
            eda = model.AccessExternalData();
            edc = findClass(dataClassName, eda);
            if (edc != null) {
                eslots = edc.ListSlots();
                for (int i = 0; i < eslots.getarraysize(); i++) {
                    edslot1 = (ExternalDataSlot) eslots.get(i);
                    if (edslot1.GetName().equals(key)) {
                    	edata = edslot1.GetValue();
                        return edata.GetStringValue();
                    }
                }
            }
        } catch (jxthrowable x) {
        	x.printStackTrace();
        }
        
        return null;
	}
	
	/**
	 * Writes the element's text into the model's slots and does nothing while the license is
	 * blocked. "TD" is deleted first, so one exists afterwards only if splitIntoSlots produced it.
	 * Leftover chunks with higher indices are deleted at the end, so shorter text never leaves
	 * stale slots that joinSlots would append.
	 */
	public static void saveData(CadElement parent) {
		if (licenseBlocked) return;

		Model model = null;
		ExternalDataSlot eds;
		String key, value;
		ExternalDataAccess eda;
		ExternalDataClass edc;
		ExternalData edata = null;

		model = (Model) parent.getUserData();
		ArrayList list = splitIntoSlots(parent.data);
		
		String[] slice = (String[]) null;

		String shortName = parent.name;
		// The progress window shows the name in lower case with the separator turned into dots.
		shortName = shortName.toLowerCase().replace(IdGenerator.separator.charAt(0), '.');
		TextToolsApp2.progressWindow.setMessage(shortName);
        try {
            eda = model.AccessExternalData();
            edc = findClass(dataClassName, eda);
            if (edc == null) {
                edc = eda.CreateClass(dataClassName);
            }

			// Сброс метки TD
			if ((eds = findSlot(edc, "TD")) != null) {
				eds.Delete();
			}
			
			int countDoc = 0;
			int countT = 0;
			Iterator i2 = list.iterator();
			while (i2.hasNext()) {
				slice = (String[]) i2.next();
				key = slice[0];
				value = slice[1];
				
				if (key.startsWith(docSlotPrefix)) {
					countDoc++;
				} else if (key.startsWith(paramSlotPrefix) && !key.equals("TD")) {
					countT++;
				}
				
	            edata = pfcExternal.CreateStringExternalData(value);
	            eds = findSlot(edc, key);
	            if (eds == null) {
					eds = edc.CreateSlot(key);
	            }
	            
	            try {
	            	eds.SetValue(edata);
	            	// The progress bar advances only for slots whose value was actually set.
	            	TextToolsApp2.progressWindow.advance();
	            } catch (jxthrowable e1) {
					e1.printStackTrace();
	            }
	            
			}

			// Сброс хвостовых слотов
			while ((eds = findSlot(edc, docSlotPrefix+countDoc++)) != null) {
                eds.Delete();
			}
			while ((eds = findSlot(edc, paramSlotPrefix+countT++)) != null) {
                eds.Delete();
			}

         } catch (jxthrowable x) {
        }
        
        return;
    }

	/**
	 * Writes "<id>" with only the part of the element id before the first separator. It marks the
	 * element changed even when the write fails, because errors are swallowed.
	 */
	public static void storeId(CadElement parent) {
		Model model = null;
		ExternalData eddata;
		ExternalDataSlot eds;
		String key, value;
		ExternalDataAccess eda;
		ExternalDataClass edc;

		model = (Model) parent.getUserData();
        try {
            eda = model.AccessExternalData();
            edc = findClass(dataClassName, eda);
            if (edc == null) {
                edc = eda.CreateClass(dataClassName);
            }

            key = "<id>";
            String id = parent.id;
            int dot = id.indexOf(IdGenerator.separator);
            // The id is cut only when the separator appears after the first character; with no
            // separator, or one at index 0, the full id is stored.
            if (dot > 0) {
            	id = id.substring(0, dot);
            }
            value = id;
            eddata = pfcExternal.CreateStringExternalData(value);
            eds = findSlot(edc, key);
            if (eds == null) {
            	eds = edc.CreateSlot(key);
            }
            eds.SetValue(eddata);
            
        } catch (jxthrowable x) {
        }
		
		parent.markChanged();
	}
	
	/**
	 * Returns an empty map while the license is blocked. Otherwise it copies every slot of the
	 * TextTools class into a raw map keyed by slot name and hands that to joinSlots. If a CAD call
	 * fails partway, the slots read so far are still joined.
	 */
	public static HashMap loadData(CadElement parent) {
		HashMap result = new HashMap();
		Model model = (Model) parent.getUserData();
		
		if (licenseBlocked) return result;
		
        try {
            ExternalDataClass edc;
            edc = findClass(dataClassName, model.AccessExternalData());
            if (edc != null) {
                ExternalDataSlots eslots = edc.ListSlots();
        		ExternalData edata;

                int size = eslots.getarraysize();
                for (int i = 0; i < size; i++) {
                    ExternalDataSlot e = null;
                    e = eslots.get(i);
                    edata = e.GetValue();
                    String value = edata.GetStringValue();
                    String key = e.GetName();
                    result.put(key, value);
                }
            }
        } catch (jxthrowable x) {
        	x.printStackTrace();
        }
        
        return joinSlots(result);
	}

	/**
	 * Returns the "<id>" slot value, or null when the class or the slot is missing or the lookup
	 * fails.
	 */
	public static String readId(Model model) {
		try {
        	ExternalDataClass edc = findClass(dataClassName, model.AccessExternalData());
            if (edc != null) {
                ExternalDataSlots eslots = edc.ListSlots();
        		ExternalData edata;

                int size = eslots.getarraysize();
                for (int i = 0; i < size; i++) {
                    ExternalDataSlot e = null;
                    e = eslots.get(i);
                    String key = e.GetName();
                    
                    if (key.equals("<id>")) {
                    	edata = e.GetValue();
                    	return (String) edata.GetStringValue();
                    }
                }
            }
			
		} catch (jxthrowable e1) {
		}
		
		return null;
	}
	
	/**
	 * A linear search by exact name that returns null when no class matches; CAD errors propagate
	 * to the caller.
	 */
	public static ExternalDataClass findClass(String key, ExternalDataAccess eda)
			throws jxthrowable {
		ExternalDataClasses edcl = eda.ListClasses();
		for (int i = 0; i < edcl.getarraysize(); i++) {
			ExternalDataClass edc = (ExternalDataClass) edcl.get(i);
			if (edc.GetName().equals(key)) {
				return edc;
			}
		}
		return null;
	}

	/**
	 * A linear search by exact slot name, null when absent. saveData calls it once per slot, so
	 * each of those calls lists the slots again.
	 */
	public static ExternalDataSlot findSlot(ExternalDataClass edc, String key)
			throws jxthrowable {
		ExternalDataSlots eslots = edc.ListSlots();
		for (int i = 0; i < eslots.getarraysize(); i++) {
			ExternalDataSlot eds1 = (ExternalDataSlot) eslots.get(i);
			if (eds1.GetName().equals(key)) {
				return eds1;
			}
		}
		return null;
	}

	/**
	 * Follows GetParent up the family table chain and returns the topmost generic. ff itself is
	 * returned when it has no parent. ff must be a FamilyMember, since it is cast without a check.
	 * For example, ff whose parent P1 has parent P2, and P2 has none, gives P2.
	 */
	public static Model getRootModel(Model ff) throws jxthrowable {
		String fileName = ff.GetFileName();
		FamilyMember fm0 = ((FamilyMember) ff).GetParent();
		FamilyMember fm = fm0;
		Model result = (Model) fm0;
		while (fm != null) {
			fm0 = fm;
			result = (Model) fm0;
			fm = fm.GetParent();
		}
		if (result == null) {
			result = ff;
		}
		return result;
	}
	
	public static String getRootFileName(Model ff) throws jxthrowable {
		String result = "";
		Model model = getRootModel(ff);
		result = model.GetFileName();
		return result;
	}

	/**
	 * Returns null for a model without a generic name. Otherwise it collects the generic names
	 * while climbing the chain: ff's generic name first, then each parent's, until one has none.
	 * For example, ff with generic A whose generic is B, and B with no generic, yields "A",
	 * separator, "B". The leading separator is dropped by skipping one character.
	 */
	public static String getInstancePath(Model ff) throws jxthrowable {
		String instanceName;
		String result = "";
		FamilyMember fm;
		Model model;
		model = ff;
		instanceName = model.GetGenericName();
		if (instanceName == null) {
			return null;
		}
		fm = (FamilyMember) model;
		while (instanceName != null) {
			fm = fm.GetParent();
			model = (Model) fm;
			result += IdGenerator.separator + instanceName;
			instanceName = model.GetGenericName();
		}
		
		return result.substring(1);
	}

	/**
	 * Returns null when ff is not an instance; otherwise it returns its immediate family table
	 * parent.
	 */
	public static Model getParentModel(Model ff) throws jxthrowable {
		Model result = null;
		Model model;
		model = ff;
		if (model.GetGenericName() == null) {
			return null;
		}
		result = (Model) ((FamilyMember) model).GetParent();

		return result;
	}
	
	/**
	 * Reads parameters into the element according to its kind: component features, family table
	 * instances, or plain models and drawings. For an instance, the parent part found by name is
	 * synced first, recursively up the chain, before the instance's own row cells are read.
	 */
	public static void syncModel(CadElement parent) throws jxthrowable {
		String modelPath = parent.name;

		if (parent.getKey().equals("cadComp")) {
			ComponentFeatureModel child = (ComponentFeatureModel) parent;
			readComponentParams(child);
		} else if (parent.hasFlag(CadFlags.FLAG_INSTANCE)) {
			String parentPath = parent.getParentName();
			
			CadElement model0 = TextToolsApp2.cadDocument.findPart(parentPath);
			syncModel(model0);
			
			readTableRowParams(parent);
		} else {
			readModelParams(parent);
		}
		
		return;
	}
	
	/**
	 * Writes the element's edited values back into the CAD model. Components are handled by
	 * pushComponentParams alone, without progress or session messages. For an instance, the parent
	 * element is updated first, recursively, before this instance's family table cells are
	 * written. Drawings and plain models go through pushModelParams.
	 */
	public static void updateModel(CadElement parent) {
		String name = parent.name;
		String key = parent.getKey();
		
		if (key.equals("cadComp")) {
			ComponentFeatureModel child = (ComponentFeatureModel) parent;
			pushComponentParams(child);
			return;
		}
		
		String keys = parent.name.toLowerCase().replace(IdGenerator.separator.charAt(0), '.');
		TextToolsApp2.progressWindow.setMessage(keys);
		
		name = TextToolsApp2.replaceAll(parent.name, IdGenerator.separator, ".");
		showMessage("msgTT", "Update model: "+name);

		if (key.equals("cadDrw")) {
			pushModelParams(parent);
		} else if (parent.hasFlag(CadFlags.FLAG_INSTANCE)) {
			String parentName = parent.getParentName();
			CadElement parentElement = TextToolsApp2.cadDocument.findPart(parentName);

			updateModel(parentElement);
			pushTableParams(parent, parentElement);
		} else {
			pushModelParams(parent);
		}
		
		TextToolsApp2.progressWindow.setMessage(parent.extraName);
		return;
	}
	
	/**
	 * Adds one ModelParam per model parameter. The value discriminator is mapped to the entry's
	 * type code: string 0 to 0, integer 1 to 2, boolean 2 to 3, and double 3 to 1. Note parameters
	 * (4) are skipped, and any other discriminator leaves the type at -1. Designated parameters
	 * are flagged for PDM export.
	 */
	private static void readModelParams(CadElement parent) throws jxthrowable {
		Parameters params = ((Model) parent.getUserData()).ListParams();
		Boolean value1 = null;
		ParamValue paramValue = null;
		String realValue = "";
		int x = 0;
		int lineCount = params.getarraysize();
		int i = 0;
		while (i < lineCount) {
			Parameter param = params.get(i);
			String name = param.GetName();
			int type = -1;

			paramValue = param.GetValue();
			switch (paramValue.Getdiscr().getValue()) {
			case 0:
				type = 0;
				realValue = paramValue.GetStringValue();
				// Stored strings carry escaped line breaks; they are unescaped here, and the push
				// methods escape them again with escapeLines.
				realValue = TextToolsApp2.unescapeNewlinesSimple(realValue);
				break;
			case 1:
				type = 2;
				x = paramValue.GetIntValue();
				realValue = x + "";
				break;
			case 2:
				type = 3;
				value1 = paramValue.GetBoolValue();
				realValue = value1 + "";
				break;
			case 3:
				type = 1;
				double d = paramValue.GetDoubleValue();
				realValue = d + "";
				break;
			case 4:
				// note parameters are skipped
				paramValue.GetNoteId();
				i++;
				continue;
			default:
				break;
			}
			
			ModelParam mp = new ModelParam(name, type, realValue);
			parent.updateParamRefs(mp);
			
			if (param.GetIsDesignated()) {
				mp.exportToPdm = true;
			}
			parent.addPair(mp);
			i++;
		}
		return;
	}
	
	/**
	 * Adds one tabled ModelParam for each parameter column of the instance's row in its family
	 * table. With FLAG_HAS_CHILDREN the table owner is the model's own parent; otherwise it is the
	 * parent element's model. Nothing is added when no row matches or when a cell cannot be read.
	 */
	private static void readTableRowParams(CadElement parent) throws jxthrowable {
		Boolean value1 = null;
		FamilyMember fm = null;
		
		if (parent.hasFlag(CadFlags.FLAG_HAS_CHILDREN)) {
			Model model1 = (Model) parent.getUserData();
			fm = ((FamilyMember) model1).GetParent();
		} else {
			fm = (FamilyMember) parent.parent.getUserData();
		}
		
		FamilyTableRow row = null;
		FamilyTableRows array0 = fm.ListRows();
		int size0 = array0.getarraysize();

		boolean found = false;
		for (int j = 0; j < size0; j++) {
			row = array0.get(j);
			// The separator is appended so that a row named "A" does not match an element whose
			// name starts with "AB".
			String rowName = row.GetInstanceName() + IdGenerator.separator;
			if (parent.name.startsWith(rowName)) {
				found = true;
				break;
			}
		}

		if (! found) return;
		
		FamilyTableColumns familyParams = fm.ListColumns();
		int x = 0;
		int lineCount2 = familyParams.getarraysize();
		String name = null;
		int i = 0;
		while (i < lineCount2) {
			FamilyTableColumn ftc = familyParams.get(i);
			if (ftc == null) {
				i++;
				continue;
			}
			
			FamilyColumnType familyColumnType = ftc.GetType();
			int type = -1;
			ParamValue ftcValue = null;
			try {
				ftcValue = fm.GetCell(ftc, row);
			} catch (jxthrowable e2) {
				i++;
				continue;
			}
			
			// only parameter columns are read as values
			String realValue = null;
			// Only parameter columns (types 0 and 11) give values, using the same type mapping as
			// readModelParams. Dimension columns and types 3 and 4 are skipped.
			switch (familyColumnType.getValue()) {
			case 0:
			case 11:
				FamColParam pp = (FamColParam) ftc;
				name = pp.GetRefParam().GetName();
				switch (ftcValue.Getdiscr().getValue()) {
				case 0:
					realValue = ftcValue.GetStringValue();
					realValue = TextToolsApp2.unescapeNewlinesSimple(realValue);
					type = 0;
					break;
				case 1:
					x = ftcValue.GetIntValue();
					realValue = x + "";
					type = 2;
					break;
				case 2:
					value1 = ftcValue.GetBoolValue();
					realValue = value1 + "";
					type = 3;
					break;
				case 3:
					double d = ftcValue.GetDoubleValue();
					realValue = d + "";
					type = 1;
					break;
				case 4: {
					ftcValue.GetNoteId();
					i++;
					continue;
					}
				default:
					i++;
					continue;
				}
				break;
			case 1: {
				FamColDimension fc = (FamColDimension) ftc;
				name = fc.GetSymbol();
				ftcValue.GetDoubleValue();
				i++;
				continue;
				}
			case 3: {
				name = ftc.GetSymbol();
				ftcValue.GetBoolValue();
				i++;
				continue;
				}
			case 4: {
				name = ftc.GetSymbol();
				i++;
				continue;
				}
			default:
				break;
			}
			if (realValue != null) {
				ModelParam mp = new ModelParam(name, type, realValue);
				parent.updateParamRefs(mp);
				// A tabled entry has hasDefault set, which pushModelParams later uses to decide
				// whether to set designation.
				mp.hasDefault = true;
				// a column of the family table: the instance's own value
				mp.tabled = true;
				parent.addPair(mp);
			}
			i++;
		}
		return;
	}
	
	/**
	 * Rebuilds a component's entry list from its feature parameters as ClassParam entries,
	 * clearing the list first. It uses the same type mapping as readModelParams, skips note
	 * parameters, and does not call updateParamRefs.
	 */
	private static void readComponentParams(ComponentFeatureModel parent) throws jxthrowable {
		parent.entryList.clear();
		ComponentFeat feat = parent.feature;
		Boolean value1 = null;
		ParamValue paramValue = null;
		String realValue = "";
		int x = 0;
		int type = 0;
		Parameters params = feat.ListParams();
		int lineCount3 = params.getarraysize();
		int k = 0;
		while (k < lineCount3) {
			Parameter genParam = params.get(k);
			String genName = genParam.GetName();
			type = -1;
			
			paramValue = genParam.GetValue();
			switch (paramValue.Getdiscr().getValue()) {
			case 0:
				realValue = paramValue.GetStringValue();
				realValue = TextToolsApp2.unescapeNewlinesSimple(realValue);
				type = 0;
				break;
			case 1:
				x = paramValue.GetIntValue();
				realValue = x + "";
				type = 2;
				break;
			case 2:
				value1 = paramValue.GetBoolValue();
				realValue = value1 + "";
				type = 3;
				break;
			case 3:
				double d = paramValue.GetDoubleValue();
				realValue = d + "";
				type = 1;
				break;
			case 4:
				// note parameters are skipped
				k++;
				continue;
			}
			ClassParam mp = new ClassParam(genName ,type, realValue);
			if (genParam.GetIsDesignated())
			{
				mp.exportToPdm = true;
			}
			parent.addPair(mp);
			k++;
		}
		return;
	}

	/**
	 * Probes the handle with GetInstanceName. If that call throws, the model is retrieved again
	 * through the session by its descriptor; if retrieval also fails, the original handle is
	 * returned.
	 */
	public static Model resolveModel(Object reader, ModelDescriptor id) {
		Model model = (Model) reader;
		try {
			model.GetInstanceName();
		} catch (jxthrowable e) {
			try {
				model = ProeTextTools.session.RetrieveModel(id);
			} catch (jxthrowable x) {
				x.printStackTrace();
			}
		}
		return model;
	}
	
	/**
	 * Creates the model for the family table row whose instance name plus separator starts the
	 * element's name. Returns null when no row matches or a CAD call fails; the parent element's
	 * user data must be a FamilyMember.
	 */
	public static Model getRowInstance(CadElement element) {
		Model result = null;
		FamilyTableRow row = null;
		FamilyTableRows array0 = null;
		FamilyMember fm0 = (FamilyMember) element.parent.getUserData();
		try {
			array0 = fm0.ListRows();
			int size0 = array0.getarraysize();

			for (int j = 0; j < size0; j++) {
				row = array0.get(j);
				String rowName = row.GetInstanceName() + IdGenerator.separator;
				if (element.name.startsWith(rowName)) {
					result = row.CreateInstance();
					break;
				}
			}
		} catch (jxthrowable x) {
			x.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Prints a newline before the text, not after it.
	 */
	public static void printLine(String str) {
    	System.out.print("\n"+str);
	}
	
	/**
	 * Writes a flagged component's entries back to its feature and then re-reads them. In the
	 * first pass, a feature parameter whose entry is editable is deleted, and one whose entry is
	 * mandatory gets the entry's value. In the second pass, every entry that is hidden and not
	 * editable is created on the feature. Finally both lists are cleared and rebuilt through
	 * syncModel, then the element is validated.
	 */
	public static void pushComponentParams(ComponentFeatureModel parent) {
		ParamValue paramValue = null;
		String realValue = "";
		int x = 0;
		if (!parent.isFlagged()) return;
		
		ComponentFeat feat = parent.feature;
		Parameters params;
		int size1;
		try {
			params = feat.ListParams();
			size1 = params.getarraysize();
		} catch (jxthrowable x3) {
			x3.printStackTrace();
			return;
		}
		for (int i = 0; i < size1; i++) {
			Parameter param;
			String name;
			try {
				param = params.get(i);
				name = param.GetName();
			} catch (jxthrowable x2) {
				x2.printStackTrace();
				continue;
			}
			ClassParam mp2 = (ClassParam) parent.findEntryAny(name);
			if ((mp2 == null) || (!mp2.editable)) {
				if ((mp2 != null) && (mp2.mandatory)) {
					realValue = mp2.getValue();
					
					try {
						paramValue = param.GetValue();
						switch (paramValue.Getdiscr().getValue()) {
						case 0:
							realValue = TextToolsApp2.escapeLines(realValue);
							// Strings longer than 80 characters are cut to their first 79; for
							// example, 100 characters become 79, while exactly 80 are kept.
							if (realValue.length() > 80)
								realValue = realValue.substring(0, 79);
							paramValue.SetStringValue(realValue);
							param.SetValue(paramValue);
							realValue.length();
							break;
						case 1:
							// A value that does not parse throws inside the try, so the parameter
							// keeps its old value without any message.
							x = Integer.parseInt(realValue);
							paramValue.SetIntValue(x);
							param.SetValue(paramValue);
							break;
						case 2:
							// Any text other than exactly "true" is written as false.
							if (realValue.equals("true")) {
								paramValue.SetBoolValue(true);
							} else {
								paramValue.SetBoolValue(false);
							}
							param.SetValue(paramValue);
							break;
						case 3:
							double d = Double.parseDouble(realValue);
							paramValue.SetDoubleValue(d);
							param.SetValue(paramValue);
							break;
						}
					} catch (Exception e3) {
					}
				}
				
			} else {
				try {
					param.Delete();
				} catch (Exception localException1) {
				}
			}
		}
		
		for (int i = 0; i < parent.entryList.size(); i++) {
			ClassParam mpp = (ClassParam) parent.entryList.get(i);
			// Only entries that are hidden and not editable reach the creation code below.
			if ((! mpp.hidden) || (mpp.editable)) continue;
			
			String name1 = mpp.name;
			realValue = mpp.getValue();

			try {
				ParamValue param = null;

				int typel = mpp.getType2();			
				if (typel == 2) {
					x = Integer.parseInt(realValue);
					param = pfcModelItem.CreateIntParamValue(x);
				} else if (typel == 3) {
					if (realValue.equals("true")) {
						param = pfcModelItem.CreateBoolParamValue(true);
					} else {
						param = pfcModelItem.CreateBoolParamValue(false);
					}
				} else if (typel == 1) {
					double d = Double.parseDouble(realValue);
					param = pfcModelItem.CreateDoubleParamValue(d);
				} else if (typel == 0) {
					realValue = TextToolsApp2.escapeLines(realValue);
					param = pfcModelItem.CreateStringParamValue(realValue);
				}

				if (param != null)
				try {
					feat.CreateParam(name1, param);
				} catch (Exception ex) {
					// A failed creation is printed and skipped, so the remaining entries are still
					// processed.
					System.out.print("\n"+ex);
				}

			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}

		// params sync procedure
		parent.paramList.clear();
		parent.entryList.clear();
		try {
			syncModel(parent);
			parent.validate();
		} catch (jxthrowable e) {
			e.printStackTrace();
		}

		return;
	}
	
	/**
	 * Writes a flagged model's or drawing's entries back to its parameters and then re-reads them.
	 * Parameters without an entry are left alone, and editable entries cause the CAD parameter to
	 * be deleted. Mandatory entries overwrite the value, without the 80-character cut used for
	 * components. Designation follows exportToPdm for entries with hasDefault, and hidden
	 * non-editable entries are created under upper-cased names. After the lists are cleared, the
	 * model is re-read, rebuilt and validated.
	 */
	public static void pushModelParams(CadElement parent) {
		ParamValue paramValue = null;
		String realValue = "";
		int x = 0;
		ModelParam mp;
		if (! parent.isFlagged()) return;
		
		Model model1 = (Model) parent.getUserData();
		Parameters params2;
		int size1;
		try {
			params2 = model1.ListParams();
			size1 = params2.getarraysize();
		} catch (jxthrowable x4) {
			x4.printStackTrace();
			return;
		}
		for (int i = 0; i < size1; i++) {
			Parameter param;
			String name;
			try {
				param = params2.get(i);
				name = param.GetName();
			} catch (jxthrowable x5) {
				x5.printStackTrace();
				continue;
			}
			mp = (ModelParam) parent.findEntryAny(name);

			if (mp == null) {
				continue;
			}
			
			if (mp.editable) {
				try {
					param.Delete();
				} catch (Exception ex0) {
					ex0.printStackTrace();
				}
				continue;
			}
			
			if (mp.mandatory) {
				realValue = mp.getValue();
				
				try {
					paramValue = param.GetValue();
					switch (paramValue.Getdiscr().getValue()) {
					case 0:
						realValue = TextToolsApp2.escapeLines(realValue);
						paramValue.SetStringValue(realValue);
						param.SetValue(paramValue);
						break;
					case 1:
						x = Integer.parseInt(realValue);
						paramValue.SetIntValue(x);
						param.SetValue(paramValue);
						break;
					case 2:
						if (realValue.equals("true")) {
							paramValue.SetBoolValue(true);
						} else {
							paramValue.SetBoolValue(false);
						}
						param.SetValue(paramValue);
						break;
					case 3:
						double d = Double.parseDouble(realValue);
						paramValue.SetDoubleValue(d);
						param.SetValue(paramValue);
						break;
					}
				} catch (Exception e6) {
					e6.printStackTrace();
				}
			}

			// Designation is changed only for entries that have hasDefault set.
			if (! mp.hasDefault) {
				continue;
			}

			try {
				if (mp.exportToPdm) {
					param.SetIsDesignated(true);
				} else {
					param.SetIsDesignated(false);
				}
			} catch (jxthrowable e1) {
				e1.printStackTrace();
			}
		}
		
		String name1;
		name1 = "";
		for (int i = 0; i < parent.entryList.size(); i++) {
			ModelParam mpp = (ModelParam) parent.entryList.get(i);
			if ((! mpp.hidden) || (mpp.editable)) continue;
			
			name1 = mpp.name;
			realValue = mpp.getValue();

			try {
				ParamValue param = null;

				int typel = mpp.getType2();			
				if (typel == 2) {
					x = Integer.parseInt(realValue);
					param = pfcModelItem.CreateIntParamValue(x);
				} else if (typel == 3) {
					if (realValue.equals("true")) {
						param = pfcModelItem.CreateBoolParamValue(true);
					} else {
						param = pfcModelItem.CreateBoolParamValue(false);
					}
				} else if (typel == 1) {
					double d = Double.parseDouble(realValue);
					param = pfcModelItem.CreateDoubleParamValue(d);
				} else if (typel == 0) {
					realValue = TextToolsApp2.escapeLines(realValue);
					param = pfcModelItem.CreateStringParamValue(realValue);
				}

				if (param != null) {
					// The name is upper-cased before creation, so an entry named "mass" becomes
					// the parameter "MASS".
					name1 = name1.toUpperCase();
					Parameter par = model1.CreateParam(name1, param);
					if (mpp.exportToPdm) {
						par.SetIsDesignated(true);
					}
				}

			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}

		// params sync procedure
		parent.paramList.clear();
		parent.entryList.clear();
		try {
			syncModel(parent);
			parent.rebuild();
			parent.validate();
		} catch (jxthrowable e) {
			e.printStackTrace();
		}

		return;
	}
	
	/**
	 * Writes an instance's values into its generic's family table and then re-reads the instance.
	 * desc is the instance element, and parent is the element whose model owns the table. The row
	 * is found by the instance-name prefix, and nothing at all happens, not even a resync, when no
	 * row matches.
	 */
	private static void pushTableParams(CadElement desc, CadElement parent) {
		FamilyTableColumn ftc = null;
		ParamValue ttvalue = null;
		String realValue = "";
		int x = 0;
		FamilyTableColumns familyParams = null;
		int size1 = 0;
		boolean found = false;
		FamilyTableRow row = null;
		FamilyMember fm0 = null;
		FamilyTableRows array0 = null;
		ModelParam mp;

		try {
			fm0 = (FamilyMember) parent.getUserData();
			row = null;
			array0 = fm0.ListRows();
			int size0 = array0.getarraysize();
			found = false;

			for (int j = 0; j < size0; j++) {
				row = array0.get(j);
				String rowName = row.GetInstanceName() + IdGenerator.separator;
				if (desc.name.startsWith(rowName)) {
					familyParams = fm0.ListColumns();
					size1 = familyParams.getarraysize();
					found = true;
					break;
				}
			}
		} catch (jxthrowable jx) {
			jx.printStackTrace();
		}

		if (! found) return;
		
		// Columns are visited from last to first, while RemoveColumn may drop some of them along
		// the way.
		for (int j = size1 - 1; j >= 0; j--) {
			FamilyColumnType familyColumnType;
			try {
				ftc = familyParams.get(j);
				if (ftc == null) continue;

				mp = (ModelParam) desc.findEntryAny(ftc.GetSymbol());
				if (mp == null) continue;
				
				familyColumnType = ftc.GetType();
				ttvalue = fm0.GetCell(ftc, row);
			} catch (jxthrowable e1) {
				e1.printStackTrace();
				continue;
			}

			try {
				if (mp.editable) {
					// An editable entry removes the whole column from the table, not just this
					// row's cell.
					fm0.RemoveColumn(ftc);
					continue;
				}
			} catch (jxthrowable localjxthrowable2) {
				continue;
			}
			
			if (mp.mandatory) {
				realValue = mp.getValue();
				
				try {
					ParamValueType discrVal = ttvalue.Getdiscr();

					// Mandatory values are written only into parameter columns (types 0 and 11),
					// using the cell's own value type.
					switch (familyColumnType.getValue()) {
							case 0:
							case 11:
								switch (discrVal.getValue()) {
									case 0:
										realValue = TextToolsApp2.escapeLines(realValue);
										ttvalue.SetStringValue(realValue);
										fm0.SetCell(ftc, row, ttvalue);
										break;
									case 1:
										x = Integer.parseInt(realValue);
										ttvalue.SetIntValue(x);
										fm0.SetCell(ftc, row, ttvalue);
										break;
									case 2:
										if (realValue.equals("true")) {
											ttvalue.SetBoolValue(true);
										} else {
											ttvalue.SetBoolValue(false);
										}
										fm0.SetCell(ftc, row, ttvalue);
										break;
									case 3:
										double d = Double.parseDouble(realValue);
										ttvalue.SetDoubleValue(d);
										fm0.SetCell(ftc, row, ttvalue);
										break;
								} 
								break;
							default:
								break;
						}
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
		
		String paramName = null;
		int lineCount = desc.entryList.size();
		for (int j = 0; j < lineCount; j++) {
			mp = (ModelParam) desc.entryList.get(j);
			
			if ((! mp.hidden) || (mp.editable)) continue;
			
			paramName = mp.name;
			realValue = mp.getValue();
			
			if (paramName != null) {
				int typel = mp.getType2();
					
				try {
					// The placeholder value only records whether the type code is known; the real
					// value is built after the column is in place. For example, type 2 with "12"
					// gives an integer cell of 12.
					ParamValue Tparam = null;
					if (typel == 2) {
						Tparam = pfcModelItem.CreateIntParamValue(0);
					} else if (typel == 3) {
						Tparam = pfcModelItem.CreateBoolParamValue(false);
					} else if (typel == 1) {
						Tparam = pfcModelItem.CreateDoubleParamValue(0.0D);
					} else if (typel == 0) {
						Tparam = pfcModelItem.CreateStringParamValue("");
					}

					if (Tparam != null) {
						FamilyTableColumns ftCols = fm0.ListColumns();
						int fctLen = ftCols.getarraysize();
	
						boolean found0 = false;
						for (int k = 0; k < fctLen; k++) {
							ftc = ftCols.get(k);
							if (paramName.equals(ftc.GetSymbol())) {
								found0 = true;
								break;
							}
						}
						// A missing column is added as a user parameter column named after the
						// entry before its cell is set.
						if (! found0) {
							ftc = fm0.CreateColumn(FamilyColumnType.FAM_USER_PARAM, paramName);
							fm0.AddColumn(ftc, null);
						}
	
						if (typel == 2) {
							x = Integer.parseInt(realValue);
							Tparam = pfcModelItem.CreateIntParamValue(x);
						} else if (typel == 3) {
							if (realValue.equals("true")) {
								Tparam = pfcModelItem.CreateBoolParamValue(true);
							} else {
								Tparam = pfcModelItem.CreateBoolParamValue(false);
							}
						} else if (typel == 1) {
							double d = Double.parseDouble(realValue);
							Tparam = pfcModelItem.CreateDoubleParamValue(d);
						} else if (typel == 0) {
							realValue = TextToolsApp2.escapeLines(realValue);
							Tparam = pfcModelItem.CreateStringParamValue(realValue);
						}
		
						fm0.SetCell(ftc, row, Tparam);
					}
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}

		// params sync procedure
		desc.paramList.clear();
		desc.entryList.clear();
		try {
			syncModel(desc);
			desc.rebuild();
			desc.validate();
		} catch (jxthrowable e) {
			e.printStackTrace();
		}
		
		return;
	}
	
	/**
	 * Runs the external host-id command and scans its output for the first line that ends with a
	 * quoted 12-character token. The token is taken from two characters after the last space up
	 * to, but not including, the final character. For example, a line ending in `id
	 * "XXXXXXXXXXXX"` gives XXXXXXXXXXXX. Returns null when no line matches or reading fails.
	 */
	public static String queryHostId() {
        String l1 = "";
        try {
            Process p = Runtime.getRuntime().exec(TextToolsApp2.cadHome + new String(hostIdCommandBytes));
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            do {
                l1 = bufferedreader.readLine();
                if (l1 == null) return null;
            } while (! l1.matches(".*\"............\""));
            l1 = l1.substring(l1.lastIndexOf(' ') + 2, l1.length() - 1);
        } catch (IOException err) {
        	return null;
        }
        
        return l1;
	}

	/**
	 * Runs the external CPU-id command and keeps the first output line with at least five
	 * hyphen-separated two-character groups. The result starts two characters before the first
	 * hyphen and is trimmed. For example, "cpu AA-BB-CC-DD-EE-FF" gives "AA-BB-CC-DD-EE-FF".
	 * Returns null when no line matches or reading fails.
	 */
	public static String queryCpuId() {
        String l1 = null;
        String result = "";
        
        try {
            Process p = Runtime.getRuntime().exec(TextToolsApp2.cadHome + new String(cpuIdCommandBytes));
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            do {
                result = bufferedreader.readLine();
                if (result == null) return null;
            } while (! result.matches(".*-..-..-..-..-.*"));
            
            int ind = result.indexOf("-");
    		l1 = result.substring(ind-2, result.length()).trim(); 
        } catch (IOException err) {
        	return null;
        }
        return l1;
	}
	
	/**
	 * Unblocks saveData and loadData only when both checks pass; any mismatch sets licenseBlocked
	 * and returns false. First, a base-36 hash of the key string, a space and the file's host id
	 * must equal the sign field. The key string is "1.1" followed by the quantity, issued,
	 * customer and customer-number fields, separated by spaces. Second, the file's host id must
	 * equal the machine id.
	 */
	public static boolean checkLicense() {
		String key = "1.1";
		String license = null;
		String crc = (String) properties.get(new String(signKey));
		String hostIdFile = (String) properties.get(new String(hostIdKey));
		String version = (String) properties.get(new String(versionKey));

		license = version + " ";

		key += " " + properties.get(new String(qtyKey)) + " ";
		key += properties.get(new String(issuedKey)) + " ";
		key += properties.get(new String(customerKey)) + " ";
		key += properties.get(new String(customerNumberKey));

		// The hash input is upper-cased, so the letter case of the fields does not change the
		// signature.
		String sign = TextToolsApp2.hashToBase36((key + " " + hostIdFile).toUpperCase());

		if (! sign.equals(crc)) {
			licenseBlocked = true;
			return false;
		}

		hostIdFile = (String) properties.get(new String(hostIdKey));
		// The CPU id is tried first, and the host-id command is used only when it returns null.
		// The id is upper-cased and stripped of hyphens before comparing, so "aa-bb-cc-dd-ee-ff"
		// is compared as "AABBCCDDEEFF".
		String hostId = queryCpuId();
		if (hostId == null) {
			hostId = queryHostId();
		}
		if (hostIdFile.equals(TextToolsApp2.replaceAll(hostId.toUpperCase(), "-", ""))) {

			licenseBlocked = false;
			return true;
		}

		licenseBlocked = true;
		return false;
	}

	/**
	 * Builds the instance name, the separator, then a type tag from the model type's ordinal: 2
	 * gives DRW, 0 gives ASM and 1 gives PRT. Any other type ends right after the separator. For
	 * example, instance BRACKET of type 1 gives "BRACKET", separator, "PRT".
	 */
	protected static String getInstanceKey(Model model) throws jxthrowable {
		String result = "";
		String name = model.GetInstanceName();
		result += name + IdGenerator.separator;
		int sw = model.GetType().getValue();
		if (sw == 2) {
			result += "DRW";
		} else if (sw == 0) {
			result += "ASM";
		} else if (sw == 1) {
			result += "PRT";
		}

		return result;
	}
}
