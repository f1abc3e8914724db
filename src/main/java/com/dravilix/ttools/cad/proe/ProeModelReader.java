/*
 * Reads a Pro/ENGINEER session's model tree into cached CadElement nodes and mirrors it as a tree
 * of MockupEditor views. connect loads the native library and starts an AsyncTextSession thread
 * whose change events reach setStructure, which runs reading on the display thread via syncExec.
 * load starts a pass by bumping IdGenerator.counter and recurses through readModel and
 * processNode, which follow drawing, assembly, generic and family-table links. insertPart stamps
 * each node's level with the counter, so a node already stamped in the current pass is returned
 * instead of re-read. getView and buildResultTree then convert nodes into editors, memoised in
 * TextToolsApp2.secondaryCadDocument, and onEvent relays ToolEvents to registered listeners.
 */
package com.dravilix.ttools.cad.proe;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.MessageDialog;
import com.dravilix.ttools.ProgressWindow;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.catalog.CadApplication;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.catalog.CadDrawing;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.CadFlags;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.cad.model.CompData;
import com.dravilix.ttools.cad.model.ElementData;
import com.dravilix.ttools.cad.model.Link;
import com.dravilix.ttools.cad.model.ListData;
import com.dravilix.ttools.cad.model.MockupEditor;
import com.dravilix.ttools.param.ClassParam;
import com.dravilix.ttools.param.ModelParam;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcFeature.Features;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcPart.Part;

import java.util.ArrayList;
import java.util.HashMap;

public class ProeModelReader implements CadApplication {
    /**
     * Both maps hold the same elements: nodesByKey is keyed by the public name field (the instance
     * key set in fillNodeInfo), nodesByName by getName().
     */
    private HashMap nodesByName = new HashMap();
    private HashMap nodesByKey = new HashMap();
    private static boolean initialized = true;
    /**
     * These three are cleared at the start of every setStructure call and filled inside its
     * syncExec runnables.
     */
    private Model currentModel = null;
    private CadElement currentNode = null;
    private MockupEditor currentResult = null;
    private ArrayList listeners = new ArrayList();

    public ProeModelReader() {
    }   

    public void close() {
        IndexSymbols.runAll();
    }

    public String getName() {
        return "Pro/Engineer";
    }

    public boolean isDirty() {
        return ProeTextTools.checkLicense();
    }    

    /**
     * Removes from both indexes, using the name field for one and getName() for the other,
     * matching how insertPart filled them.
     */
    public void removePart(CadElement cadElement) {
        String name = cadElement.getName();
        this.nodesByKey.remove(cadElement.name);
        this.nodesByName.remove(name);        
    }

    /**
     * Tries the key index first and falls back to the name index; returns null when neither holds
     * the string.
     */
    public CadElement findPart(String key) {
        CadElement cadElement = (CadElement)this.nodesByKey.get(key);
        if (cadElement == null) {
            cadElement = (CadElement)this.nodesByName.get(key);
        }
        return cadElement;
    }

    /**
     * Stamping level with the current IdGenerator.counter is what readModel checks to treat a node
     * as already read in this pass; a second insert under the same key replaces the earlier entry.
     */
    public void insertPart(CadElement cadElement) {
        this.nodesByKey.put(cadElement.name, cadElement);
        this.nodesByName.put(cadElement.getName(), cadElement);
        cadElement.level = IdGenerator.counter;
    }

    public void showMessage(String msg) {
        ProeTextTools.showMessage("msgTT", msg);
    }

    /**
     * Any Throwable from loading the native library, such as a link error, is reported in a dialog
     * and makes connect return false before a session is created.
     */
    public boolean connect() {
        try {
             System.loadLibrary("pfcasyncmt");
        } catch (Throwable ex) {
            MessageDialog dlg = new MessageDialog("Error in loadLibrary\n" + ex.getMessage());
            dlg.show();
            return false;
        }
        
        try {
            ProeTextTools.handler = new AsyncTextSession(TextToolsApp2.cadCmd);
            // The listener is registered before the handler thread starts, so events raised by
            // that thread reach setStructure.
            ProeTextTools.handler.addChangeListener(new ChangeListener() {
                public void changed(ToolEvent e) {
                    setStructure(e);
                }
            });
        } catch (jxthrowable ex) {
            ex.printStackTrace();
            return false;
        }
       
        // Because events come from this separate thread, setStructure hands model reading and
        // close() to the display thread through syncExec.
        new Thread(ProeTextTools.handler).start();

        return true;
    }    
  
    /**
     * Dispatches on the event code; codes not listed fall through with no effect, and any
     * exception escaping the switch disables the handler.
     */
    public void setStructure(ToolEvent e) {
        this.currentModel = null;
        this.currentNode = null;
        this.currentResult = null;      
        int code = e.getCode();
        try {
        switch (code) {
        // syncExec blocks until close() has run, so listeners receive 509 only after the index
        // work has finished.
        case 508:
            onEvent(new ToolEvent(this, 508));
            TextToolsApp2.display.syncExec(new Runnable() {
                public void run() {
                    close();
                }
            });

            onEvent(new ToolEvent(this, 509));
            break;
        case 404: 
            ProeTextTools.session = null;
            onEvent(new ToolEvent(this, 404));
            onEvent(new ToolEvent(this, 407));
            break;
        // syncExec waits for the runnable, so the 405 event carries whatever currentNode ended as,
        // including null when there is no active model or reading failed.
        case 405:
            TextToolsApp2.display.syncExec(new Runnable() {
                public void run() {
                    try {                       
                        currentModel = ProeTextTools.session.GetCurrentModel();
                        if (currentModel == null) {
                            MessageDialog dlg = new MessageDialog(" Нет активной модели! ");
                            dlg.show();
                            // Setting verboseLog releases the wait loop in SyncTextToolsCommand2
                            // even though nothing was read.
                            TextToolsApp2.verboseLog = true;
                            return;
                        }

                        TextToolsApp2.progressWindow = new ProgressWindow();
                        TextToolsApp2.progressWindow.reset("Загрузка параметров", true);
                        TextToolsApp2.progressWindow.setLabel("Моделей:");
                        // Incrementing the counter makes nodes stamped in earlier passes stale;
                        // load increments it once more before reading.
                        IdGenerator.counter += 1;
                        currentNode = load(currentModel);
                        TextToolsApp2.progressWindow.close();
                        currentNode.rebuild();
                        // Drawing parameters are synchronised only after rebuild and only when
                        // drwParamsFromModel is on.
                        if (currentNode.hasFlag(CadFlags.FLAG_DRAWING) && TextToolsApp2.drwParamsFromModel) {
                            ((CadDrawing)currentNode).syncParams();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            onEvent(new ToolEvent(this.currentNode, 405));
            onEvent(new ToolEvent(this, 407));
            break;
        // Like 405, but the handler stays enabled only while reading: every exit from the runnable
        // (no model, success or exception) disables it again, and only 410 is fired, with no 407.
        case 408:
            TextToolsApp2.display.syncExec(new Runnable() {
                public void run() {
                    try {
                        ProeTextTools.setHandlerEnabled(true);

                        currentModel = ProeTextTools.session.GetCurrentModel();
                        if (currentModel == null) {
                            MessageDialog dlg = new MessageDialog(" Нет активной модели! ");
                            dlg.show();
                            TextToolsApp2.verboseLog = true;
                            ProeTextTools.setHandlerEnabled(false);
                            return;
                        }

                        IdGenerator.counter += 1;
                        TextToolsApp2.progressWindow = new ProgressWindow();
                        TextToolsApp2.progressWindow.reset("Загрузка параметров", true);
                        TextToolsApp2.progressWindow.setLabel("Моделей:");
                        currentNode = load(currentModel);
                        TextToolsApp2.progressWindow.close();
                        ProeTextTools.setHandlerEnabled(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (TextToolsApp2.progressWindow != null) {
                            TextToolsApp2.progressWindow.close();
                        }
                        ProeTextTools.setHandlerEnabled(false);
                    }
                }
            });
            onEvent(new ToolEvent(currentNode, 410));
            break;
        // Code 406 is the one SyncTextToolsCommand2 raises; here it is only relayed as 407.
        case 406:
            onEvent(new ToolEvent(this, 407));
            break;
        }
        } catch (Exception ex) {
            ProeTextTools.setHandlerEnabled(false);
        }

    }

    /**
     * Models whose type value is not 2 are replaced by their root model first, so reading always
     * starts from the top of the tree; the key shown in messages has every IdGenerator.separator
     * turned into '.'.
     */
    public CadElement load(Object userData) throws Exception {
        Model model = (Model)userData;
        if (model.GetType().getValue() != 2) {
            model = ProeTextTools.getRootModel(model);
        }
        
        String key = ProeTextTools.getInstanceKey(model);
        key = TextToolsApp2.replaceAll(key, IdGenerator.separator, ".");
        ProeTextTools.showMessage("msgTT", "TextTools start reading "+key);

        IdGenerator.counter += 1;
        CadElement root = readModel(model, 0, null);
        // IdGenerator.cache is cleared only after the whole tree has been read, so it is shared
        // across the recursion of one pass.
        IdGenerator.cache.clear();
        ProeTextTools.showMessage("msgTT", "TextTools finish reading  "+key);
        // resetChildren runs on the root only, once all recursion has returned.
        root.resetChildren();
       
        return root;
    }
    
    /**
     * Returns the node unchanged when it was stamped in the current pass; an older node with the
     * same key is kept as the object, re-bound to this model handle, and its cache cleared instead
     * of being recreated.
     */
    private CadElement readModel(Model model, int depth, ArrayList comps) throws Exception {
        CadElement node1 = null, node = null;
        String instKey = ProeTextTools.getInstanceKey(model);
        // a node already read in the current pass is reused as is
        if (((node = findPart(instKey)) != null) && (node.level == IdGenerator.counter)) {
            return node;
        } else {
            node1 = node;
            if (node1 != null) {
                node1.setUserData(model);
            }
        }     

        String modelName = TextToolsApp2.replaceAll(instKey, IdGenerator.separator, ".");
        ProeTextTools.showMessage("msgTT", "Read model: "+modelName);
        TextToolsApp2.progressWindow.setMessage(modelName);
            
        int type = model.GetType().getValue();
        // Type value 2 gets an AssemblyModel, 0 a PartModel and 1 a ModelWrapper; any other value
        // yields null and the model is skipped.
        if (type == 2) {
            if (node == null) {
                node = new AssemblyModel(model);
            } else {
                node.clearCache();
            }
        } else if (type == 0) {
            if (node == null) {
                node = new PartModel(model);
            } else {
                node.clearCache();
            }
        } else if (type == 1) {            
            if (node == null) {
                node = new ModelWrapper(model);
            } else {
                node.clearCache();
            }
        } else {
            return null;
        }

        node.getName();
        processNode(node, depth, comps);
        // applyId is skipped for family-table instances.
        if (!node.hasFlag(CadFlags.FLAG_INSTANCE)) {
            node.applyId();
        }

        return node;
    }

    /**
     * fillNodeInfo must run first because the flags it sets choose the branches below.
     */
    private void processNode(CadElement node, int depth, ArrayList comps) throws Exception {
        Model model = (Model)node.userData, genModel = null;

        fillNodeInfo(node);

        //resolve part links
        if (node.hasFlag(CadFlags.FLAG_DRAWING)) {
            readDrawingChildren(node);
        } else if (node.hasFlag(CadFlags.FLAG_ASSEMBLY)) {
            readAssemblyComponents(node, depth, comps);
        } else if (node.hasFlag(CadFlags.FLAG_PART)) {
            markSkeleton(node, depth);
        }
        //load the generic model and add this node to its children
        if (node.hasFlag(CadFlags.FLAG_INSTANCE)) {
            // An instance triggers reading its generic model one level deeper, and the instance is
            // appended to the generic node's children.
            genModel = ProeTextTools.getParentModel((Model)node.getUserData());
            CadElement parent = readModel(genModel, depth+1, null);
            parent.children.addItem(node);
        }

        //cache this as found
        insertPart(node);

        //load family table instances
        if (node.hasFlag(CadFlags.FLAG_HAS_CHILDREN) && !node.hasFlag(CadFlags.FLAG_DRAWING) && (depth == 0)) {
            readFamilyInstances(node, depth);
        }

        //sync params to model
        ProeTextTools.syncModel(node);
        TextToolsApp2.paramRegistry.syncWithDocument(node);

    }

    /**
     * Only the first model listed by the drawing is used, mapped to its root model and read as a
     * fresh top-level model at depth 0; with no models the node is left with no children.
     */
    private void readDrawingChildren(CadElement node) throws Exception {
        Drawing drawing = (Drawing)node.getUserData();
        Model rootModel = null, model = null;
        Models models = drawing.ListModels();
        int modelCount = models.getarraysize();
        ((AssemblyModel)node).clearChildren();
        if (modelCount == 0) {
            return;
        }

        rootModel = models.get(0);
        //connect to first model
        model = ProeTextTools.getRootModel(rootModel);
        CadElement child = readModel(model, 0, null);
        ((AssemblyModel)node).addComponent(child);
    }

    /**
     * Rebuilds the component list from the assembly's component features; features with status
     * value 2, 4 or 5 are skipped, and components whose descriptor gives no model in the session
     * are left out.
     */
    private void readAssemblyComponents(CadElement node, int depth, ArrayList comps) throws Exception {
        Model model = ((Model)node.getUserData()), model1 = null;
        Assembly assembly = (Assembly)model;
        CadElement node1 = null;
        ((PartModel)node).clearChildren();

        Features features;
        ModelDescriptor md = null;
        features = assembly.ListFeaturesByType(Boolean.TRUE, FeatureType.FEATTYPE_COMPONENT);
        int featCount = features.getarraysize();
        for (int i = 0; i < featCount; i++) {
            ComponentFeat comp = (ComponentFeat)features.get(i);
            int featId = comp.GetId();
            int status = comp.GetStatus().getValue();
            if ((status == 2) || (status == 4) || (status == 5)) {
                continue;
            }
            md = comp.GetModelDescr();
            model1 = ProeTextTools.session.GetModelFromDescr(md);
            if (model1 != null) {
                node1 = readModel(model1, depth+1, null);
                // Bulk items get flag 16, and the modeltype input is rewritten with the node's
                // full flag set so it matches.
                if (comp.GetIsBulkitem()) {
                    node1.addFlag(16);
                    node1.findInput("modeltype").setIntValue(node1.getFlags());
                }
                // Each component is wrapped with its owning node, the child node and the feature,
                // so one child model used twice gives two wrappers sharing one child node.
                ComponentFeatureModel child = new ComponentFeatureModel(node, node1, comp);
                ProeTextTools.syncModel(child);
                ((PartModel)node).addComponent(child);
            }
        }
    }

    private void markSkeleton(CadElement node, int depth) throws Exception {
        // Skeleton parts get flag 8.
        if (((Part)(Model)node.getUserData()).GetIsSkeleton()) {
            node.addFlag(8);
        }
    }

    /**
     * Sets name and extraName; for type value 2 it returns right after taking the file name, so
     * those nodes get no instance or family flag and no inputList copy here.
     */
    private void fillNodeInfo(CadElement node) throws jxthrowable {
        Model model = (Model)node.getUserData();
        FamilyTableRows rows = null;
        node.name = ProeTextTools.getInstanceKey(model);
        int type = model.GetType().getValue();
        if (type == 2) {
            node.extraName = model.GetFileName();
            return;
        } else {
            node.extraName = ProeTextTools.getRootFileName(model);
        }
        // A non-null generic name marks the model as a family-table instance.
        if (model.GetGenericName() != null) {
            node.addFlag(CadFlags.FLAG_INSTANCE);
        }
        if (type == 0) {
            rows = ((Assembly)model).ListRows();
        } else if (type == 1) {
            rows = ((Part)model).ListRows();
        }
        // A non-empty family table marks the node as having instance children, which processNode
        // later expands at depth 0.
        if (rows.getarraysize() > 0) {
            node.addFlag(CadFlags.FLAG_HAS_CHILDREN);                
        }
        node.inputList = TextToolsApp2.defaultParams.copyModelParams(node);
    }  
    
    /**
     * Collects the symbols of columns whose type value is 4 or 6 and passes that list down as
     * comps, then reads each table row as its own model.
     */
    public void readFamilyInstances(CadElement node, int depth) throws Exception {
        Model model = (Model)node.getUserData(), md = null;

        ArrayList familyHeadings = new ArrayList();
        FamilyTableRows rows = ((FamilyMember)model).ListRows();
        int rowCount = rows.getarraysize();
        FamilyTableColumns columns = ((FamilyMember)model).ListColumns();
        int columnCount = columns.getarraysize();
        for (int i = 0; i < columnCount; i++) {
            FamilyTableColumn col = columns.get(i);
            int type = col.GetType().getValue();
            switch (type) {
            case 4:
                familyHeadings.add(col.GetSymbol());
                break;
            case 6: 
                familyHeadings.add(col.GetSymbol());
                break;
            default: break;
            }
        }

        for (int i = 0; i < rowCount; i++) {
            FamilyTableRow row = rows.get(i);
            String instName = row.GetInstanceName();
            boolean suppressed = row.GetIsLocked();
            // Because processNode stamped the generic node before calling this method, each
            // instance's lookup of its generic returns that cached node instead of re-reading it.
            md = row.CreateInstance();
            // Instances are read at the same depth as the generic node, not one level deeper.
            CadElement child = readModel(md, depth, familyHeadings);
            // Flag 256 is set or cleared explicitly each time, because a node reused from an
            // earlier pass keeps its old flags.
            if (suppressed) {
                child.addFlag(256);
            } else {
                child.removeFlag(256);
            }
            node.children.addItem(child);
        }        
    }  
  
    /**
     * Views are memoised in the secondary document by getName(), so each element is converted at
     * most once while that document keeps it.
     */
    public MockupEditor getView(CadElement cadElement) {
        MockupEditor editor = null;
        String key = cadElement.getName();
        CadElement data = TextToolsApp2.secondaryCadDocument.findPart(key);
        if (data != null) {
            return (MockupEditor)data;
        }
        
        editor = buildResultTree(cadElement);
        return editor;
    }

    /**
     * Builds an ElementData, ListData or CompData according to the drawing, assembly or part flag,
     * and renames the reference after the first dot, e.g. extraName "bracket.drw" gives
     * "bracket.mdraw.xml"; a name with no dot, or one starting with '.', is kept as is.
     */
    private MockupEditor buildResultTree(CadElement node) {
        MockupEditor root = null;
        Link child = null;
        MockupEditor refNode = null;
        String name = null;
        String reference = node.extraName;
        ArrayList childArr = null;
        int pos;
        CadComponent comp = null;
        CadComponent2 child2 = null;
        if (node.hasFlag(CadFlags.FLAG_DRAWING)) {
            AssemblyModel assemblyModel = (AssemblyModel)node;
            if ((pos = reference.indexOf('.')) > 0) {
                name = reference.substring(0, pos);
                reference = name+".mdraw.xml";
            }
            ElementData elementData = new ElementData();
            root = elementData;
            childArr = assemblyModel.getChildren();
            for (int i = 0; i < childArr.size(); i++) {
                refNode = getView((CadElement)childArr.get(i));
                elementData.addModel(refNode);
            }
        } else if (node.hasFlag(CadFlags.FLAG_ASSEMBLY)) {
            PartModel partModel = (PartModel)node;
            if ((pos = reference.indexOf('.')) > 0) {
                name = reference.substring(0, pos);
                reference = name+".massy.xml";
            }
            
            ListData dataList = new ListData();
            root = dataList;
            childArr = partModel.getChildren();
            for (int i = 0; i < childArr.size(); i++) {
                comp = (CadComponent)childArr.get(i);
                refNode = getView(comp.assembly);
                // Each CadComponent2 under a component becomes its own Link to the same child
                // view, carrying that occurrence's label and parameters.
                ArrayList arr = comp.getChildren();
                for (int j = 0; j < arr.size(); j++) {
                    child2 = (CadComponent2)arr.get(j);
                    child = new Link(dataList, refNode);
                    child.label = child2.label;
                    for (int l = 0; l < child2.paramList.size(); l++) {
                        child.addPair((ClassParam)child2.paramList.get(l));
                    }
                    dataList.addComponent(child);
                }
            }
        } else if (node.hasFlag(CadFlags.FLAG_PART)) {
            ModelWrapper modelWrapper = (ModelWrapper)node;
            if ((pos = reference.indexOf('.')) > 0) {
                name = reference.substring(0, pos);
                reference = name+".mpart.xml";
            }

            root = new CompData();
        }
        
        // An instance's parent view is taken from the secondary document when present and built
        // otherwise, so generic views are shared rather than duplicated.
        if (node.hasFlag(CadFlags.FLAG_INSTANCE)) {
            CadElement parent = node.parent;
            MockupEditor parentView = (MockupEditor)TextToolsApp2.secondaryCadDocument.findPart(parent.getName());
            if (parentView == null) {
                parentView = getView(parent);
            }
            root.parent = parentView;
        }
        
        for (int i = 0; i < node.paramList.size(); i++) {
            root.addPair((ModelParam)node.paramList.get(i));
        } 
        root.extraName = reference;
        root.name = node.name;
        root.setFlags(node.getFlags());
        // HashMap.clone is shallow: the new map is separate but its values are the same objects.
        root.data = (HashMap)node.data.clone();
        root.id = node.getName();
        // The view is registered before its children are converted, so an instance child that
        // looks up this parent by name finds it instead of building it again.
        TextToolsApp2.secondaryCadDocument.insertPart(root);
        
        // Child views come from the cache or are built recursively, so one child reached twice
        // maps to one view.
        if (node.hasFlag(CadFlags.FLAG_HAS_CHILDREN)) {
            ArrayList array = node.children.getItemList();
            for (int i = 0; i < array.size(); i++) {
                CadElement child1 = (CadElement)array.get(i);
                MockupEditor refNode1 = (MockupEditor)TextToolsApp2.secondaryCadDocument.findPart(child1.getName());
                if (refNode1 == null) {
                    refNode1 = getView(child1);
                }
                root.children.addItem(refNode1);
            }
            return root;
        }

        return root;
    }

    /**
     * Returns false only when the handler reports a jxthrowable, after printing its stack trace.
     */
    public boolean disconnect() {
        try {
            ProeTextTools.handler.disconnect();
            return true;
        } catch (jxthrowable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void refresh() {
    }

    public void addChangeListener(ChangeListener l) {
        this.listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        this.listeners.remove(l);
    }

    /**
     * Replacing the list instead of clearing it leaves any onEvent loop already running on the old
     * list unaffected.
     */
    public void removeAllChangeListeners() {
        this.listeners = new ArrayList();
    }

    /**
     * The size is re-read on each iteration, so a listener added to the same list during dispatch
     * is also called.
     */
    public void onEvent(ToolEvent e) {
        ArrayList listeners = this.listeners;
        ChangeListener l = null;
        for (int i = 0; i < listeners.size(); i++) {
            l = (ChangeListener)listeners.get(i);
            l.changed(e);
        }
    }
}
