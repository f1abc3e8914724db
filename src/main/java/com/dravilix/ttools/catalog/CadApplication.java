/*
 * Declares what a CAD system connector offers: connecting and disconnecting, loading a source into
 * a CadElement, finding, inserting and removing parts, dirty checks, views, refresh and messages.
 * Constants name the supported systems, and as a ToolListener it also receives tool events.
 */
package com.dravilix.ttools.catalog;

import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.cad.model.MockupEditor;

public interface CadApplication extends ToolListener{
    public static final String SYSTEM_MOCKUP="mockup";
    public static final String SYSTEM_PROE="Pro/Engineer";
    public static final String SYSTEM_CATIA="CATIA";
    public static final String SYSTEM_UNIGRAPHICS="Unigraphics";
    public static final String SYSTEM_SOLIDWORKS="SolidWorks";
    
    public void setStructure(ToolEvent structure);
    
    public CadElement load(Object source) throws Exception;
    public CadElement findPart(String partName);
    public void insertPart(CadElement part);
    public void removePart(CadElement part);
    
    public boolean isDirty();
    public boolean connect();
    public boolean disconnect();
    
    public MockupEditor getView(CadElement part);
    public String getName();
    public void refresh();
    public void close();
    public void showMessage(String name);
}
