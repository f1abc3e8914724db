package com.dravilix.ttools.font;

// marks the objects that a CGM view holds and draws: shape lists and hotspots
interface Drawable {
}
