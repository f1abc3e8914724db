/*
 * Paints the layers into an offscreen image on its own thread, then clears the host's status and
 * asks it to repaint. Only the constructor that takes the host, the transform values and the
 * buffer sets the fields that run reads.
 */
package com.dravilix.ttools.font;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

class RenderThread extends Thread
{
	Bounds host;
	double xOffset;
	double yOffset;
	double scaleX;
	double scaleY;
	double rotation;
	Image buffer;
	Drawable2[] layers;
	Rectangle clip;

	public RenderThread()
	{
	}
	
	RenderThread(Bounds host,double xOffset,double yOffset,double scaleX,
			double scaleY,Image buffer,Drawable2[] layers,Rectangle clip,
			double rotation)
	{
		super("Render-Thread");
		this.host = host;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rotation;
		this.buffer = buffer;
		this.layers = layers;
		this.clip= clip;
	}

	public RenderThread(Runnable target)
	{
		super(target);
	}

	public RenderThread(Runnable target,String name)
	{
		super(target,name);
	}

	public RenderThread(String name)
	{
		super(name);
	}

	public RenderThread(ThreadGroup group,Runnable target)
	{
		super(group,target);
	}

	public RenderThread(ThreadGroup group,Runnable target,String name)
	{
		super(group,target,name);
	}

	public RenderThread(ThreadGroup group,String name)
	{
		super(group,name);
	}

	@Override 
	public void run()
	{
	    Graphics g = buffer.getGraphics();
		Drawable2 layer;
		
		// Only slots 0 through 16 are visited, so layers must hold at least 17 entries, and null
		// slots are skipped.
		for(int index=0;index<17;index++)
			if((layer= layers[index])!=null)
			{
				// The clip is set again before each layer. If setting it throws, a message is
				// printed and the layer is still drawn.
				try
					{ g.setClip( clip ); } 
				catch (Throwable except) //Error
					{ System.out.println( "java.awt JDK 1.1.0 or later required" ); }
				
				layer.draw(g,xOffset,yOffset,scaleX,scaleY,rotation);
			}
		// The buffer's graphics are released only after all layers are drawn.
		g.dispose();
		
		host.showStatus(" ");	
		host.repaint();
   }
}
