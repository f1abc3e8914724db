/*
 * Builds a compact SWT formatting bar for one text element: style check buttons, buttons that
 * cycle horizontal alignment, vertical alignment and direction, a wrap toggle, a size combo, a
 * width-scale field and a line-width combo. The panel keeps its own copy of the settings in
 * fields. loadState copies a TextElement into those fields and widgets, and saveState writes them
 * back to the element. Each user action ends in onEvent, which passes a ToolEvent with code 213 to
 * every registered ChangeListener.
 */
package com.dravilix.ttools.d.textformat;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.Finishable;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.ToolListener;
import com.dravilix.ttools.model.TextElement;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FormatPanel implements ToolListener, Finishable
{
	/**
	 * The composite handed to the constructor; finish disposes all of its children, not just root.
	 */
	Composite parent;
	/**
	 * Holds the style toolbar first and is then reassigned to the alignment toolbar, so the redraw
	 * calls in updateWrapIcon and updateDirectionIcon repaint the toolbar that owns wrapItem and
	 * directionItem.
	 */
	ToolBar toolBar;
	private ToolItem boldItem;
	private ToolItem italicItem;
	private ToolItem underlineItem;
	private ToolItem strikeItem;
	private ToolItem alignLeftItem;
	private ToolItem alignVItem;
	private ToolItem directionItem;
	private ToolItem wrapItem;
	Text widthText;
	private Combo sizeCombo;
	private Combo lineWidthCombo;
	/**
	 * -1 stands for the defaultText entry, any other value is the parsed line width; it stays 0
	 * until addWidth, a selection or loadState changes it.
	 */
	private int lineWidthIndex = 0;
	/**
	 * Last width scale that passed the range check in applyWidth or came from loadState; 0 is
	 * always accepted.
	 */
	double widthValue = 0;
	/**
	 * Marker entry in the line-width combo that maps to lineWidthIndex -1.
	 */
	private String defaultText = "X";
	/**
	 * hAlign and vAlign take 0, 1 or 2 to match the icon switches below; direction is in degrees,
	 * with icons for 0, 90, 180 and 270.
	 */
	private int hAlign = 0;
	private int vAlign = 0;
	private int direction = 0;
	private boolean multiLine = true;
	Composite root;
	/**
	 * Raw list of ChangeListener objects; duplicates are allowed, so a listener added twice is
	 * notified twice.
	 */
	private ArrayList listeners = new ArrayList();

	/**
	 * type must be 3 or 5: the root grid gets 5 columns for type 3 and 10 for type 5. For any
	 * other type the constructor returns before root is created, leaving root and every widget
	 * field null.
	 */
	public FormatPanel(final Composite parent, int type, boolean addWidth)
	{
		int numColumns = type;
		this.parent = parent;
		Composite compositeStyles = null;
		Composite compositeAlign = null;
		Composite compositeSize = null;
		Composite compositeWidth = null;
		Composite compositeLine = null;
		if (type == 3)
		{
			numColumns += 2;
		}
		else if (type == 5)
		{
			numColumns += 5;
		} else
		{
			return;
		}
		root = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 0;
		layout.makeColumnsEqualWidth = false;
		root.setLayout(layout);
		// Creation order decides the grid cells, because GridLayout fills cells left to right in
		// the order children are created; type 5 puts a spacer after each group.
		if (type == 3)
		{
			compositeStyles = new Composite(root, SWT.NONE);
			TextToolsApp2.addColumnSpacer(root, 2, 1);
			compositeSize = new Composite(root, SWT.NONE);
			TextToolsApp2.addColumnSpacer(root, 2, 1);
			compositeLine = new Composite(root, SWT.NONE);
			compositeAlign = new Composite(root, SWT.NONE);
			compositeWidth = new Composite(root, SWT.NONE);
		}
		else if (type == 5)
		{
			compositeStyles = new Composite(root, SWT.NONE);
			TextToolsApp2.addColumnSpacer(root, 1, 1);
			compositeAlign = new Composite(root, SWT.NONE);
			TextToolsApp2.addColumnSpacer(root, 1, 1);
			compositeSize = new Composite(root, SWT.NONE);
			TextToolsApp2.addColumnSpacer(root, 1, 1);
			compositeWidth = new Composite(root, SWT.NONE);
			TextToolsApp2.addColumnSpacer(root, 1, 1);
			compositeLine = new Composite(root, SWT.NONE);
			TextToolsApp2.addColumnSpacer(root, 1, 1);
		}
		// Настраиваем внутренние группы
		layout = new GridLayout();
		// Each group gets its own zero-margin GridLayout; the size, width and line groups use two
		// columns so the icon label sits beside its input.
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		compositeStyles.setLayout(layout);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		compositeAlign.setLayout(layout);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		compositeSize.setLayout(layout);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		compositeWidth.setLayout(layout);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		compositeLine.setLayout(layout);
		// Стили
		toolBar = new ToolBar(compositeStyles, SWT.FLAT | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = true;
		toolBar.setLayoutData(gridData);
		italicItem = new ToolItem(toolBar, SWT.CHECK);
		italicItem.setImage(TextToolsApp2.iconCache.getImage("italic"));
		italicItem.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Inside the anonymous Listener, this is the listener object, not the panel, so it
				// becomes the event source. The style buttons only notify; their checked state is
				// read later in saveState.
				onEvent(new ToolEvent(this, 213));
			}
		});
		underlineItem = new ToolItem(toolBar, SWT.CHECK);
		underlineItem.setImage(TextToolsApp2.iconCache.getImage("underLine"));
		underlineItem.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				onEvent(new ToolEvent(this, 213));
			}
		});
		strikeItem = new ToolItem(toolBar, SWT.CHECK);
		strikeItem.setImage(TextToolsApp2.iconCache.getImage("crossLine"));
		strikeItem.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				onEvent(new ToolEvent(this, 213));
			}
		});
		boldItem = new ToolItem(toolBar, SWT.CHECK);
		boldItem.setImage(TextToolsApp2.iconCache.getImage("bold")); //$NON-NLS-1$
		boldItem.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				onEvent(new ToolEvent(this, 213));
			}
		});
		// Выравнивание
		toolBar = new ToolBar(compositeAlign, SWT.FLAT | SWT.HORIZONTAL);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = true;
		toolBar.setLayoutData(gridData);
		alignLeftItem = new ToolItem(toolBar, SWT.PUSH);
		alignLeftItem.setImage(TextToolsApp2.iconCache.getImage("left"));
		alignLeftItem.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// The cycle step runs before the notification so that hAlign and its icon are
				// already updated when listeners react.
				cycleHAlign();
				onEvent(new ToolEvent(this, 213));
			}
		});
		alignVItem = new ToolItem(toolBar, SWT.PUSH);
		alignVItem.setImage(TextToolsApp2.iconCache.getImage("vCenter"));
		alignVItem.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				cycleVAlign();
				onEvent(new ToolEvent(this, 213));
			}
		});
		directionItem = new ToolItem(toolBar, SWT.PUSH);
		directionItem.setImage(TextToolsApp2.iconCache.getImage("dir0"));
		directionItem.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				rotateDirection();
				onEvent(new ToolEvent(this, 213));
			}
		});
		wrapItem = new ToolItem(toolBar, SWT.PUSH);
		wrapItem.setImage(TextToolsApp2.iconCache.getImage("multiLine"));
		wrapItem.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				toggleMultiLine();
				onEvent(new ToolEvent(this, 213));
			}
		});
		// Wrap starts disabled; loadState enables it only when the owner key is matrix and the
		// element's changed flag is false, and setWrapEnabled can set it directly.
		wrapItem.setEnabled(false);
		// Setup size label and field
		CLabel label = new CLabel(compositeSize, SWT.NONE);
		label.setToolTipText("Размер текста:"); //$NON-NLS-1$
		label.setImage(TextToolsApp2.iconCache.getImage("textSize")); //$NON-NLS-1$
		sizeCombo = new Combo(compositeSize, SWT.NONE);
		sizeCombo.setBackground(TextToolsApp2.editBackground);
		sizeCombo.setFont(TextToolsApp2.uiFont);
		sizeCombo.setToolTipText("Размер текста"); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = false;
		sizeCombo.setLayoutData(gridData);
		// Size entries are read from TextToolsApp2.openDocs and cast to String. The combo stays
		// editable, and because no modify listener is attached, typed text is only read in
		// saveState.
		for (int i = 0; i < TextToolsApp2.openDocs.size(); i++)
		{
			String name = (String) TextToolsApp2.openDocs.get(i);
			sizeCombo.add(name);
		}
		sizeCombo.setText("0.0");
		sizeCombo.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// clearSelection removes the text highlight left by picking an entry; the chosen
				// value stays in the combo text.
				sizeCombo.clearSelection();
				onEvent(new ToolEvent(this, 213));
			}
		});
		// Ширина шрифта
		label = new CLabel(compositeWidth, SWT.NONE);
		label.setToolTipText("Ширина шрифта:"); //$NON-NLS-1$
		label.setImage(TextToolsApp2.iconCache.getImage("wScale")); //$NON-NLS-1$
		widthText = new Text(compositeWidth, SWT.BORDER);
		widthText.setBackground(TextToolsApp2.editBackground);
		gridData = new GridData();
		gridData.widthHint = TextToolsApp2.measureText("9.99").x;
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = true;
		widthText.setLayoutData(gridData);
		// The width is committed on focus loss or when Enter is released, both through applyWidth,
		// which also fires the change event.
		widthText.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent focusEvent)
			{
			}

			public void focusLost(FocusEvent event)
			{
				applyWidth();
			}
		});
		widthText.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent event)
			{
			}

			public void keyReleased(KeyEvent event)
			{
				if (event.keyCode == SWT.CR)
				{
					applyWidth();
				}
			}
		});
		// Setup line size input
		label = new CLabel(compositeLine, SWT.NONE);
		label.setToolTipText("Толщина линий:"); //$NON-NLS-1$
		label.setImage(TextToolsApp2.iconCache.getImage("hLine")); //$NON-NLS-1$
		lineWidthCombo = new Combo(compositeLine, SWT.BORDER);
		lineWidthCombo.setBackground(TextToolsApp2.editBackground);
		lineWidthCombo.setText(lineWidthCombo + "");
		gridData = new GridData();
		gridData.widthHint = 12;
		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = false;
		lineWidthCombo.setLayoutData(gridData);
		// With addWidth, defaultText becomes the first entry and the index starts at -1. Without
		// it, the combo still shows defaultText at start, but lineWidthIndex stays 0.
		if (addWidth)
		{
			lineWidthCombo.add(defaultText);
			lineWidthIndex = -1;
		}
		for (int i = 0; i < TextToolsApp2.docList.size(); i++)
		{
			String index = (String) TextToolsApp2.docList.get(i);
			lineWidthCombo.add(index);
		}
		lineWidthCombo.setText(defaultText);
		lineWidthCombo.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// The combo text is parsed into lineWidthIndex before listeners are notified.
				applyLineWidth();
				lineWidthCombo.clearSelection();
				onEvent(new ToolEvent(this, 213));
			}
		});
	}

	/**
	 * Parses widthText. A parse failure, or a value outside textWidthRange other than 0, is
	 * dropped by the empty catch, and the field is rewritten with the last accepted widthValue;
	 * for example, typing abc while widthValue is 1.0 puts 1.0 back. The change event fires in
	 * every case, even when nothing changed.
	 */
	void applyWidth()
	{
		double width = 0;
		try
		{
			width = Double.parseDouble(widthText.getText());
			if ((width < TextToolsApp2.textWidthRange[0] || width > TextToolsApp2.textWidthRange[1]) && width != 0)
			{
				throw new Exception();
			} else
			{
				widthValue = width;
			}
		} catch (Exception e)
		{
			//skip
		}
		width = widthValue;
		widthText.setText("" + widthValue);
		onEvent(new ToolEvent(this, 213));
	}

	/**
	 * Maps defaultText to -1 and otherwise parses an integer, with no range check. On failure
	 * lineWidthIndex keeps its previous value and the combo is rewritten with it, so entering abc
	 * while the index is -1 shows -1 rather than defaultText.
	 */
	void applyLineWidth()
	{
		String index = lineWidthCombo.getText();
		if (index.equals(defaultText))
		{
			lineWidthIndex = -1;
		}
		else
		{
			try
			{
				lineWidthIndex = Integer.parseInt(index);
			}
			catch (Exception e)
			{
				//skip
			}
			lineWidthCombo.setText("" + lineWidthIndex);
		}
	}

	/**
	 * Only the enabled state changes; multiLine and the wrap icon stay as they are.
	 */
	public void setWrapEnabled(boolean enabled)
	{
		wrapItem.setEnabled(enabled);
	}

	/**
	 * TextElement.nextRotation picks the next angle; updateDirectionIcon keeps the current image
	 * for any value other than 0, 90, 180 or 270.
	 */
	private void rotateDirection()
	{
		direction = TextElement.nextRotation(direction);
		updateDirectionIcon();
	}

	private void toggleMultiLine()
	{
		multiLine = !multiLine;
		updateWrapIcon();
	}

	private void updateWrapIcon()
	{
		if (multiLine)
		{
			wrapItem.setImage(TextToolsApp2.iconCache.getImage("multiLine"));
		} else
		{
			wrapItem.setImage(TextToolsApp2.iconCache.getImage("singleLine"));
		}
		toolBar.redraw();
	}

	private void updateDirectionIcon()
	{
		switch (direction)
		{
		case 0:
			directionItem.setImage(TextToolsApp2.iconCache.getImage("dir0"));
			break;
		case 90:
			directionItem.setImage(TextToolsApp2.iconCache.getImage("dir90"));
			break;
		case 180:
			directionItem.setImage(TextToolsApp2.iconCache.getImage("dir180"));
			break;
		case 270:
			directionItem.setImage(TextToolsApp2.iconCache.getImage("dir270"));
			break;
		}
		toolBar.redraw();
	}

	/**
	 * TextElement.nextFlip supplies the next horizontal value; the icon switch covers 0 left, 1
	 * center and 2 right and ignores anything else.
	 */
	private void cycleHAlign()
	{
		hAlign = TextElement.nextFlip(hAlign);
		updateHAlignIcon();
	}

	/**
	 * TextElement.nextMode supplies the next vertical value; 0 shows the down icon, 1 center and 2
	 * up.
	 */
	private void cycleVAlign()
	{
		vAlign = TextElement.nextMode(vAlign);
		updateVAlignIcon();
	}

	/**
	 * Unlike the direction and wrap updates, the two alignment icon updates do not call redraw.
	 */
	private void updateHAlignIcon()
	{
		switch (hAlign)
		{
		case 0:
			alignLeftItem.setImage(TextToolsApp2.iconCache.getImage("left")); //$NON-NLS-1$
			break;
		case 1:
			alignLeftItem.setImage(TextToolsApp2.iconCache.getImage("hCenter")); //$NON-NLS-1$
			break;
		case 2:
			alignLeftItem.setImage(TextToolsApp2.iconCache.getImage("right")); //$NON-NLS-1$
			break;
		}
	}

	private void updateVAlignIcon()
	{
		switch (vAlign)
		{
		case 0:
			alignVItem.setImage(TextToolsApp2.iconCache.getImage("dn")); //$NON-NLS-1$
			break;
		case 1:
			alignVItem.setImage(TextToolsApp2.iconCache.getImage("vCenter")); //$NON-NLS-1$
			break;
		case 2:
			alignVItem.setImage(TextToolsApp2.iconCache.getImage("up")); //$NON-NLS-1$
			break;
		}
	}

	/**
	 * Copies element into the widgets and fields without firing a change event. element.owner must
	 * be non-null, because its key is read to decide whether wrap is enabled. A lineWidth of -1
	 * shows defaultText, and any other value shows its number.
	 */
	public void loadState(TextElement element)
	{
		boldItem.setSelection(element.isBold());
		italicItem.setSelection(element.isItalic());
		underlineItem.setSelection(element.isUnderline());
		strikeItem.setSelection(element.isStrike());
		sizeCombo.setText("" + element.getSize());
		boolean wrapEnabled = false;
		String key = element.owner.getKey();
		if (key.equals("matrix") && !element.changed)
		{
			wrapEnabled = true;
		}
		wrapItem.setEnabled(wrapEnabled);
		hAlign = element.getHAlign();
		vAlign = element.getVAlign();
		direction = element.getDirection();
		multiLine = element.multiLine;
		widthValue = element.widthScale;
		widthText.setText("" + widthValue);
		updateHAlignIcon();
		updateVAlignIcon();
		updateDirectionIcon();
		updateWrapIcon();
		lineWidthIndex = element.lineWidth;
		if (lineWidthIndex == -1)
		{
			lineWidthCombo.setText(defaultText);
		}
		else
		{
			lineWidthCombo.setText("" + lineWidthIndex);
		}
	}

	/**
	 * Builds the style mask from the four check buttons; for example, bold plus underline gives 1
	 * | 4 = 5. If the size text does not parse as a double, such as 12,5, the element keeps its
	 * current size and the combo is reset to it. multiLine, lineWidthIndex and widthValue are
	 * written straight into public fields, and the rest go through setters.
	 */
	public void saveState(TextElement element)
	{
		// Style bits: 1 bold, 2 italic, 4 underline, 8 strike-through
		int style = 0;
		if (boldItem.getSelection())
		{
			style |= SWT.BOLD;
		}
		if (italicItem.getSelection())
		{
			style |= SWT.ITALIC;
		}
		if (underlineItem.getSelection())
		{
			style |= 4;
		}
		if (strikeItem.getSelection())
		{
			style |= 8;
		}
		double size = element.getSize();
		try
		{
			size = Double.parseDouble(sizeCombo.getText());
		} catch (NumberFormatException nfe)
		{
			sizeCombo.setText("" + size);
		}
		element.multiLine = multiLine;
		element.setHAlign(hAlign);
		element.setVAlign(vAlign);
		element.setStyle(style);
		element.setSize(size);
		element.setDirection(direction);
		element.lineWidth = lineWidthIndex;
		element.widthScale = widthValue;
	}

	/**
	 * Disabling clears the style checks and resets the alignment icons, direction icon and size
	 * text. It leaves hAlign, vAlign, direction and the other fields unchanged, so the icons can
	 * disagree with the fields until the next loadState. widthText and wrapItem are not touched
	 * here.
	 */
	public void setActive(boolean enabled)
	{
		if (!enabled)
		{
			boldItem.setSelection(false);
			italicItem.setSelection(false);
			underlineItem.setSelection(false);
			strikeItem.setSelection(false);
			alignLeftItem.setImage(TextToolsApp2.iconCache.getImage("left")); //$NON-NLS-1$
			alignVItem.setImage(TextToolsApp2.iconCache.getImage("vCenter")); //$NON-NLS-1$
			sizeCombo.setText("0.0");
			directionItem.setImage(TextToolsApp2.iconCache.getImage("dir0")); //$NON-NLS-1$
		}
		boldItem.setEnabled(enabled);
		italicItem.setEnabled(enabled);
		underlineItem.setEnabled(enabled);
		strikeItem.setEnabled(enabled);
		alignLeftItem.setEnabled(enabled);
		alignVItem.setEnabled(enabled);
		directionItem.setEnabled(enabled);
		sizeCombo.setEnabled(enabled);
		lineWidthCombo.setEnabled(enabled);
	}

	/**
	 * Disposes every child of parent, including any not created by this panel; SWT disposes their
	 * descendants along with them.
	 */
	public void finish()
	{
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			Control control = children[i];
			control.dispose();
		}
	}

	public void addChangeListener(ChangeListener l)
	{
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Replaces the list instead of clearing it, so an iteration already running in onEvent keeps
	 * the old list and finishes without ConcurrentModificationException.
	 */
	public void removeAllChangeListeners()
	{
		listeners = new ArrayList();
	}

	/**
	 * Listeners must not call addChangeListener or removeChangeListener from changed(). Changing the list during
	 * this loop makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	public void onEvent(ToolEvent event)
	{
		// Listeners are called in the order they were added, on the thread that fired the event.
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
		{
			ChangeListener l = (ChangeListener) iter.next();
			l.changed(event);
		}
	}
}
