/*
 * Draws a selectable grid of text or image cells and moves its selection by key codes.
 * Construction stores the cells, rounds up the row count, resets the selection and activates the
 * grid, which centres it and makes it the grid that draws the image selection ring. paint draws
 * visibleRows rows from topRow. handleKey moves selected, scrolls topRow and reports fire to the
 * static listener. scrollTick slides the view pixel by pixel when scrolling is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridMenu {
    private int originX;
    private int originY;
    public int visibleRows;
    private int columns;
    int highlightColor;
    public static FootballCanvas listener;
    private int cellWidth;
    private int cellHeight;
    boolean wrap;
    private int border = 2;
    private boolean centered = true;
    /**
     * Cell index row * columns + column; reset sets it to 0.
     */
    private int selected = -1;
    private int topRow;

    private int rowCount;
    public boolean enabled = true;
    private Image[] images;
    private String[] items;
    private String[] labels = null;
    public boolean scrolling;
    private int scrollOffset;
    private int scrollStep = 1;
    public int itemCount;
    private int animTick;
    /**
     * Shared by all grids: only the one activated last draws its ring around selected image cells.
     */
    private static GridMenu focusedGrid;
    private boolean ready;

    static {
        // The font is requested once here; the result is not kept.
        Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
    }

    public GridMenu( String headerText, String[] textItems, int x, int y, int rows, int columns, int cellWidth ) {
        highlightColor = 0;
        wrap = false;
        makeButtonGrid( textItems, cellWidth );
	  }

    public GridMenu( Image[] cellImages, int x, int y, int rows, int columns ) {
        highlightColor = 0;
        wrap = false;
        makeImageGrid( cellImages, x, y, rows, columns );
	  }

    private int gridWidth() {
	  	// Column widths plus 8 pixels of frame, used for centring and clipping.
	  	return cellWidth * columns + 8;
	  }

	  private void setup( int itemCount, int originX, int originY, int visibleRows, int columns ) {
	  	this.originX = originX;
	  	this.originY = originY;
	  	this.visibleRows = visibleRows;
	  	this.columns = columns;
	  	cellWidth = 35;
	  	cellHeight = 19;
	  	this.itemCount = itemCount;
	  	// Rounds up, e.g. 7 items in 2 columns give 3, then 4 rows.
	  	rowCount = itemCount / this.columns;

	  	if ( rowCount * this.columns < itemCount ) {
      	rowCount++;
		}
	  }

    private void makeButtonGrid( String[] buttons, int width ) {
	  	items = buttons;
	  	setup( items == null ? 0 : items.length, -2, 5, 15, 1 );
	  	// Overrides the 35-pixel default that setup just wrote. Text grids get one column and 15
	  	// visible rows.
	  	cellWidth = width;
	  	reset();
        activate();
	  }

	  private void makeImageGrid( Image[] cellImages, int x, int y, int rows, int columns ) {
        images = cellImages;
        setup( images.length, x, y, rows, columns );

        reset();
        activate();
	  }

	  public final void reset() {
	  	selected = topRow = 0;
	  }

	  public final void activate() {
	  	focusedGrid = this;
        ready = true;
	  	if ( centered ) {
          // E.g. 4 columns of 35 give 148, so a 176-pixel screen puts originX at 14.
          originX = ( FootballCanvas.screenWidth - gridWidth() ) / 2;
		}
	  }

	  public final void paint( Graphics g ) {
        if ( !ready ) {
		  	return;
		}

	  	animTick += 70;
	  	if ( animTick > 10000 ) {
      	animTick = 0;
		}
	  	int offsetY = 0;

	  	if ( labels != null ) {
        	offsetY = labels.length * 14 + 2;
		}

	  	if ( labels != null ) {
	  		g.setColor( 16777215 );
	  		for ( int line = 0; line < labels.length; line++ ) {
          g.drawString( labels[line], originX + 8, originY + line * 13 + 5, 20 );
		  }
		}

        if ( scrolling ) {
	  		// Keeps rows shifted by scrollOffset inside the frame. The clip is reset to the full
	  		// screen after drawing.
	  		g.setClip( originX + 3, originY + 3, gridWidth() - 6, cellHeight * visibleRows + ( labels == null ? 0 : labels.length * 14 ) + 16 - 3
          * 2 );
        }

        for ( int row = topRow; row < topRow + visibleRows; row++ ) {
          for ( int column = 0; column < columns; column++ ) {
		  		int x = originX + cellWidth * column;
		  		int y = originY + cellHeight * ( row - topRow );
		  		// rowCount rounds up, so trailing padding cells are skipped by the length checks.
		  		int buttonIndex = row * columns + column;
		  		if ( images != null && buttonIndex < images.length ) {
	  				g.setColor( 0 );
            g.fillRect( ( x + 5 ), ( y + offsetY - scrollOffset + 5 ), ( cellWidth - border ), ( cellHeight - border ) );
	  				if ( images[buttonIndex] != null ) {
	  					FootballCanvas.drawImageDirect( g, images[buttonIndex], ( x + 5 ) + ( cellWidth - images[buttonIndex]
                .getWidth() - 1 ) / 2, ( y + offsetY - scrollOffset + 5 ) + ( cellHeight - images[buttonIndex]
                .getHeight() - 1 ) / 2 );
					}

	  				if ( selected == buttonIndex && focusedGrid == this ) {
	  					g.setColor( 65280 );
              g.drawRoundRect( x + 4, y + offsetY - scrollOffset + 4, cellWidth, cellHeight, 3, 3 );
					}
				}

	  			if ( items != null ) {
          if ( scrolling ) {
	  				g.setColor( 0 );
          } else {
            g.setColor( 16777215 );

				}
					// The last matching colour wins: white when disabled, otherwise red for the
					// selected item and highlightColor for the rest.
					if ( selected == buttonIndex ) {
	  					g.setColor( 16711680 );
            } else {
	  					g.setColor( highlightColor );
					}
	  				if ( !enabled ) {
	  					g.setColor( 16777215 );
					}
					if ( buttonIndex < items.length ) {
		  				g.drawString( items[buttonIndex], x + 9, y + offsetY - scrollOffset + 5, 20 );
					}
				}
			}
		}

	  	g.setClip( 0, 0, FootballCanvas.screenWidth, FootballCanvas.screenHeight );
	  }

    public final int selectedIndex() {
	  	// Gives -1 with no items or on a padding cell, e.g. index 7 in a 7-item, 2-column grid.
	  	return itemCount > 0 && selected < itemCount ? selected : -1;
	  }

    public final void handleKey( int keyCode ) {
	  	if ( !enabled ) {
		  	return;
		}

	  	if ( FootballCanvas.isFireKey( keyCode ) && ( selectedIndex() >= 0 || selectedIndex() < itemCount ) ) {
        	int selection = selectedIndex();
        	if ( listener != null ) {
                listener.onMenuAction( this, selection );
			}
		}

	  	// The keys '4', '2', '6' and '8' move left, up, right and down.
	  	switch ( keyCode ) {
	  		// With wrap set, a horizontal move stays within its row. Without it, leaving either
	  		// end jumps to the other end.
	  		case -3:
	  		case Canvas.KEY_NUM4:
	  			if ( columns > 1 ) {
        		if ( selected >= 1 ) {
              selected--;
              if ( wrap ) {
                // Stepping left from column 0 lands in the previous row's last column, so the move
                // is undone.
                if ( selected % columns == columns - 1 ) {
                  selected++;
                  return;
					  	  }
					  	}
        		} else if ( !wrap ) {
              selected = itemCount - 1;
              // Shows the last page, e.g. 10 rows with 4 visible give topRow 6.
              topRow = Math.max( 0, rowCount - visibleRows );
              break;
            }
				}
	  			break;

	  		case -1:
	  		case Canvas.KEY_NUM2:
	  			if ( rowCount > 1 ) {
	  				// The view scrolls before the selection moves, and only while the selection is
	  				// in the upper half of the view.
	  				if ( topRow > 0 && selected / columns - topRow <= visibleRows / 2 ) {
              topRow--;
					}
        		if ( selected >= columns ) {
              selected -= columns;
              break;
            }
                if ( !wrap ) {
                    // Goes to the first cell of the last row and shows the bottom page.
                    selected = ( rowCount - 1 ) * columns;
                    if ( visibleRows > rowCount ) {
                        topRow = 0;
                    } else {
                        topRow = rowCount - visibleRows;
                    }
                }
				}
	  			break;

	  		case -4:
	  		case Canvas.KEY_NUM6:
	  			if ( columns > 1 ) {
        		// rowCount * columns - 1 is the last cell, padding included.
        		if ( selected < rowCount * columns - 1 ) {
              selected++;
				if ( wrap ) {
          if ( selected % columns == 0 ) {
            selected--;
            return;
					}
                }
            } else if ( !wrap ) {
                selected = 0;
                topRow = 0;
            }
        	}
	  			break;

	  		case -2:
	  		case Canvas.KEY_NUM8:
	  			if ( rowCount > 1 ) {
	  				// Scrolls only while rows remain below the view and the selection is in the
	  				// lower half.
	  				if ( rowCount - topRow > visibleRows && selected / columns - topRow >= visibleRows / 2 ) {
              topRow++;
					}
          if ( selected < ( rowCount - 1 ) * columns ) {
              selected += columns;
              break;
            }
                if ( !wrap ) {
                    selected = 0;
                    topRow = 0;
                }
				}
	  			break;
		}
	  }

    public final void scrollTick() {
        // Stops once topRow reaches rowCount - visibleRows, the last page.
        if ( scrolling && topRow < rowCount - visibleRows ) {
	  		scrollOffset += scrollStep;
        	// After cellHeight pixels (19 ticks at step 1), the offset resets and the next row
        	// becomes the top.
        	if ( scrollOffset >= cellHeight ) {
	  			scrollOffset = 0;
	  			topRow++;
			}
		}
	  }
}
