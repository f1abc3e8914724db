// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcGlobal.SessionFile): reads the models of the
// stand-in session from a text file.
//
// The file is named by the system property ptc.session (-Dptc.session=/path/session.txt); without it
// the session starts empty. UTF-8, one item per line, words separated by blanks; empty lines and lines
// starting with # are skipped. A model must be declared before a line names it. Model files are named
// with their type: x.prt (part), x.asm (assembly), x.drw (drawing); a model's instance name is its file
// name up to the first dot, upper-case. <value> is the rest of the line (may hold blanks, may be empty);
// <type> is s (string), i (integer), b (true/false), d (double) or n (note id).
//
//   part    <x.prt> [skeleton]                     a part
//   asm     <x.asm>                                an assembly
//   drw     <x.drw> [<sheets>]                     a drawing (1 sheet by default)
//   model   <x.drw> <model file>                   a model the drawing shows (the first is its main model)
//   comp    <x.asm> <id> <model file> [bulk] [status=<n>]
//                                                  a component of the assembly (feature id, status 0 = active);
//                                                  the model file may name a family table instance, <INSTANCE>.prt
//   param   <owner> <NAME> <type> <0|1> <value>    a parameter (1 = designated); the owner is a model file or
//                                                  <x.asm>:<component id> for a component's own parameter
//   column  <generic> <column type> <SYMBOL>       a family table column: 0 or 11 parameter (of the generic's
//                                                  parameter SYMBOL), 1 dimension, 3 feature, 4 or 6 component
//   row     <generic> <INSTANCE> [locked]          a family table row (an instance of the generic)
//   cell    <generic> <INSTANCE> <SYMBOL> <type> <value>     the value of a cell; empty parameter cells
//                                                  hold the generic's value
//   ext     <model file> <class> <slot> <value>    an external data slot (TextTools keeps its data in these)
//                                                  ; \n in the value stands for a line break
//   symdef  <x.drw> <name> <full path>             a symbol definition held by the drawing (e.g. itt_index)
//   symbol  <x.drw> <sheet> <definition> <prompt> <text> <root.asm> <ids> <x> <y>
//                                                  a placed symbol instance with one leader to the component
//                                                  at <ids> (component ids from the root down, 12/34)
//   pick    <root.asm> <ids> <x> <y> <to x> <to y> <left|middle|right>
//                                                  what the next interactive Select picks: a component at
//                                                  (x,y), then the mouse moves to (to x,to y) and presses the
//                                                  button; "-" as <ids> picks no component
//   current <model file>                           the model in the current window
//   args    <word>...                              the program's arguments
//   run     <command name>|exit                    queued for AsyncConnection.EventProcess: clicks a
//                                                  registered command, or ends the session
package com.ptc.pfc.pfcGlobal;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcBase.Point3D;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcDetail.Attachments;
import com.ptc.pfc.pfcDetail.DetailLeaders;
import com.ptc.pfc.pfcDetail.DetailSymbolDefItem;
import com.ptc.pfc.pfcDetail.DetailSymbolInstInstructions;
import com.ptc.pfc.pfcDetail.DetailVariantTexts;
import com.ptc.pfc.pfcDetail.FreeAttachment;
import com.ptc.pfc.pfcDetail.pfcDetail;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcExternal.ExternalDataAccess;
import com.ptc.pfc.pfcExternal.ExternalDataClass;
import com.ptc.pfc.pfcExternal.ExternalDataClasses;
import com.ptc.pfc.pfcExternal.pfcExternal;
import com.ptc.pfc.pfcFamily.FamilyColumnType;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureStatus;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ParamTable;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.pfcModelItem;
import com.ptc.pfc.pfcPart.Part;
import com.ptc.pfc.pfcSelect.Selection;
import com.ptc.pfc.pfcSession.MouseButton;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcView2D.View2D;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class SessionFile {
	public static final String PROPERTY = "ptc.session";

	public static Session load(String path) throws jxthrowable {
		Session session = new Session();
		if (path == null || path.length() == 0) {
			return session;
		}
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new jxthrowable("cannot read " + path + ": " + e);
		}
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			try {
				read(session, line);
			} catch (Exception e) {
				throw new jxthrowable(path + ":" + (n + 1) + ": " + e);
			}
		}
		return session;
	}

	private static void read(Session session, String line) throws Exception {
		String[] f = line.split("\\s+");
		String kind = f[0];
		if (kind.equals("part")) {
			session.addModel(new Part(f[1], f.length > 2 && f[2].equals("skeleton")));
		} else if (kind.equals("asm")) {
			session.addModel(new Assembly(f[1]));
		} else if (kind.equals("drw")) {
			session.addModel(new Drawing(f[1], f.length > 2 ? Integer.parseInt(f[2]) : 1));
		} else if (kind.equals("model")) {
			((Drawing) model(session, f[1])).addModel(model(session, f[2]));
		} else if (kind.equals("comp")) {
			boolean bulk = false;
			int status = 0;
			for (int i = 4; i < f.length; i++) {
				if (f[i].equals("bulk")) {
					bulk = true;
				} else if (f[i].startsWith("status=")) {
					status = Integer.parseInt(f[i].substring(7));
				}
			}
			((Assembly) model(session, f[1])).features().add(
					new ComponentFeat(Integer.parseInt(f[2]), FeatureStatus.of(status), new ModelDescriptor(f[3]), bulk));
		} else if (kind.equals("param")) {
			ParamTable table;
			int colon = f[1].indexOf(':');
			if (colon > 0) {
				table = component((Assembly) model(session, f[1].substring(0, colon)),
						Integer.parseInt(f[1].substring(colon + 1))).params();
			} else {
				table = model(session, f[1]).params();
			}
			table.create(f[2], value(f[3], rest(line, 5))).SetIsDesignated(f[4].equals("1"));
		} else if (kind.equals("column")) {
			Solid generic = (Solid) model(session, f[1]);
			generic.addColumn(generic.CreateColumn(columnType(Integer.parseInt(f[2])), f[3]));
		} else if (kind.equals("row")) {
			((Solid) model(session, f[1])).addRow(f[2], f.length > 3 && f[3].equals("locked"));
		} else if (kind.equals("cell")) {
			Solid generic = (Solid) model(session, f[1]);
			FamilyTableRow row = generic.findRow(f[2]);
			FamilyTableColumn column = generic.findColumn(f[3]);
			if (row == null || column == null) {
				throw new IllegalArgumentException("no row " + f[2] + " or column " + f[3]);
			}
			row.setCell(column, value(f[4], rest(line, 5)));
		} else if (kind.equals("ext")) {
			ExternalDataAccess access = model(session, f[1]).AccessExternalData();
			ExternalDataClass dataClass = null;
			ExternalDataClasses classes = access.ListClasses();
			for (int i = 0; i < classes.getarraysize(); i++) {
				if (classes.get(i).GetName().equals(f[2])) {
					dataClass = classes.get(i);
				}
			}
			if (dataClass == null) {
				dataClass = access.CreateClass(f[2]);
			}
			dataClass.CreateSlot(f[3]).SetValue(pfcExternal.CreateStringExternalData(rest(line, 4).replace("\\n", "\n")));
		} else if (kind.equals("symdef")) {
			((Drawing) model(session, f[1])).addSymbolDef(f[2], f[3]);
		} else if (kind.equals("symbol")) {
			Drawing drawing = (Drawing) model(session, f[1]);
			int sheet = Integer.parseInt(f[2]);
			DetailSymbolDefItem def = drawing.RetrieveSymbolDefinition(f[3], ".", null, Boolean.FALSE);
			DetailSymbolInstInstructions instructions = pfcDetail.DetailSymbolInstInstructions_Create(def);
			DetailVariantTexts texts = DetailVariantTexts.create();
			texts.append(pfcDetail.DetailVariantText_Create(f[4], f[5]));
			instructions.SetTextValues(texts);
			ComponentPath path = path(session, f[6], f[7]);
			Selection selection = new Selection(item(session, path), path, new View2D());
			FreeAttachment at = pfcDetail.FreeAttachment_Create(point(f[8], f[9]));
			at.SetView(selection.GetSelView2D());
			DetailLeaders leaders = pfcDetail.DetailLeaders_Create();
			leaders.SetItemAttachment(at);
			Attachments list = Attachments.create();
			list.append(pfcDetail.ParametricAttachment_Create(selection));
			leaders.SetLeaders(list);
			instructions.SetInstAttachment(leaders);
			int keep = drawing.GetCurrentSheetNumber();
			drawing.SetCurrentSheetNumber(sheet);
			drawing.CreateDetailItem(instructions);
			drawing.SetCurrentSheetNumber(keep);
		} else if (kind.equals("pick")) {
			ComponentPath path = path(session, f[1], f[2]);
			session.addPick(path, item(session, path), point(f[3], f[4]), point(f[5], f[6]),
					MouseButton.valueOf("MOUSE_BTN_" + f[7].toUpperCase()));
		} else if (kind.equals("current")) {
			session.SetCurrentWindow(session.CreateModelWindow(model(session, f[1])));
		} else if (kind.equals("args")) {
			for (int i = 1; i < f.length; i++) {
				session.arguments().add(f[i]);
			}
		} else if (kind.equals("run")) {
			session.queue(f[1]);
		} else {
			throw new IllegalArgumentException("unknown line kind " + kind);
		}
	}

	private static Model model(Session session, String fileName) throws jxthrowable {
		Model result = session.findModel(fileName);
		if (result == null) {
			throw new IllegalArgumentException("no model " + fileName + " declared");
		}
		return result;
	}

	private static ComponentFeat component(Assembly assembly, int id) throws jxthrowable {
		for (Feature feature : assembly.features()) {
			if (feature instanceof ComponentFeat && feature.GetId() == id) {
				return (ComponentFeat) feature;
			}
		}
		throw new IllegalArgumentException("no component " + id + " in " + assembly.GetFileName());
	}

	private static ComponentPath path(Session session, String rootFile, String ids) throws jxthrowable {
		intseq seq = intseq.create();
		if (!ids.equals("-")) {
			for (String id : ids.split("/")) {
				seq.append(Integer.parseInt(id));
			}
		}
		return new ComponentPath((Assembly) model(session, rootFile), seq);
	}

	/** The component that the path ends at; null for an empty path. */
	private static ModelItem item(Session session, ComponentPath path) throws jxthrowable {
		Model model = path.GetRoot();
		ComponentFeat result = null;
		for (int i = 0; i < path.GetComponentIds().getarraysize(); i++) {
			result = component((Assembly) model, path.GetComponentIds().get(i));
			model = session.findModel(result.GetModelDescr().fileName());
		}
		return result;
	}

	private static Point3D point(String x, String y) {
		return new Point3D(Double.parseDouble(x), Double.parseDouble(y), 0);
	}

	/** The line from its (count+1)-th word on; "" when it has fewer words. */
	private static String rest(String line, int count) {
		String[] parts = line.split("\\s+", count + 1);
		return (parts.length > count) ? parts[count] : "";
	}

	private static ParamValue value(String type, String text) throws jxthrowable {
		if (type.equals("s")) {
			return pfcModelItem.CreateStringParamValue(text);
		} else if (type.equals("i")) {
			return pfcModelItem.CreateIntParamValue(Integer.parseInt(text.trim()));
		} else if (type.equals("b")) {
			String b = text.trim();
			if (!b.equals("true") && !b.equals("false")) {
				throw new IllegalArgumentException("not a boolean: " + b);
			}
			return pfcModelItem.CreateBoolParamValue(b.equals("true"));
		} else if (type.equals("d")) {
			return pfcModelItem.CreateDoubleParamValue(Double.parseDouble(text.trim()));
		} else if (type.equals("n")) {
			return ParamValue.note(Integer.parseInt(text.trim()));
		}
		throw new IllegalArgumentException("unknown value type " + type);
	}

	private static FamilyColumnType columnType(int value) {
		for (FamilyColumnType type : FamilyColumnType.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("unknown column type " + value);
	}
}
