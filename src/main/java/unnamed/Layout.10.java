package unnamed;

import ValdaLin.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Layout extends PageCanvas implements CommandListener, Runnable
{

 private TextInputMIDlet midlet;
 
    public Display display;
    
  public static char spaceChar;
  public int currentDegree;

  public int lineStart2;

  public char separatorChar;
  
  public short precision;
  public Timer timer;

  public Timer refreshTimer;

  public int iconIndex;

  public int drawMode;
  public int fontFaceIndex;
  public int drawTicks;
  public boolean editing=false;
  public char quoteChar='"';
  
  public int fontStyleIndex;
  public int degree;
  public int baseline;
  public int gridTop;
  public int areaHeight;
  public boolean dirty3;
  public boolean dirty4=false;
  public boolean needsRedraw;
  public int tickCount;
  public static String assignSource;  
  public int fontSizeIndex;
  public Font font2;
  
  public boolean scanning=false;
  public boolean evaluating=false;
  public boolean aborted2=false;
  public char decimalSeparator;
  public int[] digitBuffer= new int[20];
  public String delimiter= new StringBuffer().append('\'').append('\'').toString();
  
  public int holdCount;
  public static boolean hasError2;
  public boolean computing;
  public String resultText;
  public boolean locked = false;
  public boolean enabled=true;
  public boolean firstRun = true;
  public boolean useAltLabels = false;
  public boolean gridShown = false;
  
  public static boolean debugMode= false;

  public Thread worker;
  

  private void paintHeader(Graphics graphics)
  {
    graphics.setGrayScale(255);
    graphics.fillRect(0,0,getWidth(), getHeight());

    lineIndex=0;
    AppConstants.cursorX=1;
    AppConstants.itemCount=AppConstants.cursorX;
    rowX[lineIndex]=AppConstants.cursorX;
    AppConstants.alphaIndex=0;
    // Buffer rule used throughout: '\t' at index 0 marks the start, '\f' the end, and '\r'
    // separates lines. Backward scans stop at '\t', forward scans at '\f'; "\t\f" is an empty
    // buffer.
    AppConstants.charBufA[0]='\t';
    AppConstants.charBufA[1]='\f';
    graphics.setColor(0x525252);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // The header bar is the small bold font height plus 2; a 12-pixel font gives 14, putting
    // selectedIndex at 18 and baseline at 15.
    int headerHeight=2+graphics.getFont().getHeight();
    graphics.fillRect(0,0,getWidth(),headerHeight);

    graphics.setColor(0x00FFFFFF);
    graphics.drawString( "PRO CALCULATOR",getWidth()/2,1,Graphics.TOP | Graphics.HCENTER);

    

    AppConstants.selectedIndex=headerHeight+4;
      AppConstants.pageIndex=AppConstants.selectedIndex;
    baseline=AppConstants.pageIndex-3;
    fontStyleIndex= 0;
    fontSizeIndex=1;
    fontFaceIndex= 1;
    font2=Font.getFont(AppConstants.bitShifts[fontStyleIndex] ,AppConstants.modeIndices[fontSizeIndex] , AppConstants.shiftMasks[fontFaceIndex] );
    graphics.setFont(font2);

    scrollOffset=AppConstants.selectedIndex+2+graphics.getFont().getHeight();
    gridTop= scrollOffset+2+graphics.getFont().getHeight();
    graphics.setColor(bgColor);
    graphics.fillRect(0,baseline,getWidth(),gridTop-baseline);
    // The bottom font2 row is kept out of the text area; paintBackground clears only above it.
    areaHeight=getHeight()-font2.getHeight();
    
  }


  private void paintBackground(Graphics graphics)
  {
    graphics.setGrayScale(255);
    graphics.fillRect(0,AppConstants.selectedIndex, getWidth(), getHeight()-font2.getHeight()-AppConstants.selectedIndex);//bg backgriund
    
  }
  private void paintAssignments(Graphics graphics)
  {
    scanToRowStart();
    
    pos=lineStart;
    
     // Row n sits at selectedIndex + n*(font height + lineGap); height 12 and lineGap 2 give +0,
     // +14, +28. Rows stop at cursorY or once pos passes lineTotal.
     for (lineY=0; (lineTop=AppConstants.selectedIndex+lineY*(font2.getHeight()+lineGap))<AppConstants.cursorY && super.pos<=super.lineTotal; lineY++ )
    {
          
     graphics.setColor(0x0);

     graphics.drawString(new StringBuffer().append('a').append(Integer.toString( pos )).append('=').append(' ').toString() ,  0,  AppConstants.selectedIndex+lineY*(font2.getHeight()+lineGap), Graphics.TOP | Graphics.LEFT);
     graphics.setColor( bgColor);
     // Blanks the row right of cursorX so only the "a<n>= " label remains.
     graphics.fillRect(AppConstants.cursorX,AppConstants.selectedIndex+lineY*(font2.getHeight()+lineGap),getWidth(), font2.getHeight());
     pos++;
     
    }
   }

  
  private void paintText(Graphics graphics)
  {
   if(markedmode)
    {
      graphics.setColor(  0xFFFFFF );
      graphics.fillRect(0,AppConstants.selectedIndex, getWidth(), getHeight()-font2.getHeight()-AppConstants.selectedIndex);//bg backgriund
      // Back to the start of the line holding mpagerows; reaching '\t' means it is already the
      // first line, so nothing moves.
      for(pos= mpagerows; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t'); pos--);
      if(AppConstants.charBufA[pos]=='\t')
        return;
      // Steps over the '\r' and walks to the start of the previous line; pos++ lands on its first
      // character.
      pos--;
      while(!(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t')) pos--;
      pos++;
      mpagerows=pos;
     
      paintExpressionLines(graphics);
      return;
    }

    
   if ( isEnd )
    {
     
      graphics.setColor(  0xFFFFFF );

      graphics.fillRect(0,AppConstants.selectedIndex, getWidth(), getHeight()-font2.getHeight()-AppConstants.selectedIndex);//bg backgriund

      for(pos= AppConstants.alphaIndex; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t'); pos--);
      if(AppConstants.charBufA[pos]=='\t')
        return;
      pos--;
      // If the line above is empty, pos already sits on its '\r', which is where an empty line
      // starts; the else branch would step past it and land back on the current line.
      if(AppConstants.charBufA[pos]=='\r');
      else
      {
        while(!(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t')) pos--;
        pos++;
      }
      mpagerows=pos;
      paintAssignments(graphics);
      drawFromCursor(graphics);
      return;

    }
    lineTop=AppConstants.selectedIndex;
    penX=AppConstants.indexCount;
    charIdx=lineStart2;
    
    while (AppConstants.charBufA[charIdx]!='\f' && lineTop<=AppConstants.cursorY)
    {
     
      for ( ; AppConstants.charBufA[charIdx]!='\f' && AppConstants.charBufA[charIdx]!='\r' ; charIdx++)
      {
        setTokenColor(graphics);
     
        graphics.drawChar(AppConstants.charBufA[charIdx], penX,lineTop, 20);
        penX+=font2.charWidth(AppConstants.charBufA[charIdx]);
      }
      if(AppConstants.charBufA[charIdx]== '\f')
      return;
      
     
      penX=AppConstants.indexCount;
      charIdx+=1;
      lineTop+=font2.getHeight();
      
      
    }
    
  }

  // clears the text buffer before handing over to the input screen
  private void openInputForm()
  {
    AppConstants.charBufA[0]='\t';
    AppConstants.charBufA[1]='\f';
    AppConstants.alphaIndex=0;
    new TextInputForm(this, midlet);
  }

  // picks the drawing colour for the character at charIdx from the characters around it
  private void setTokenColor( Graphics graphics){
        // Looks back from charIdx, inclusive, to the nearest quote, ':', separatorChar, '\r' or
        // the '\t' start. A quote found first colours the character green.
        for(pos=charIdx ; !((AppConstants.charBufA[pos]==quoteChar) || AppConstants.charBufA[pos]=='\r' ||AppConstants.charBufA[pos]=='\t'||AppConstants.charBufA[pos]== separatorChar||  AppConstants.charBufA[pos]==':');pos--);
        if(AppConstants.charBufA[pos]==quoteChar)
        {
          
          graphics.setColor(0x00ff00);
          return;
        }
        // A ':' followed by optional spaceChar and then '=' colours blue; a ':' without '=' falls
        // through to the delimiter checks.
        if(AppConstants.charBufA[pos]==':')
        {
          while(AppConstants.charBufA[++pos]==spaceChar);
          if(AppConstants.charBufA[pos]=='=')
          {
            graphics.setColor(0x0000ff);
             return;
          }
        }
        // delimiter holds two single quotes, so charAt(0) is '\''. One earlier on the line, or
        // later up to '\r' or '\f', makes the character red; both branches set the same red.
        for(pos=charIdx ; !(AppConstants.charBufA[pos]==delimiter.charAt(0) || AppConstants.charBufA[pos]=='\r' ||AppConstants.charBufA[pos]=='\t'); pos--);
        if(AppConstants.charBufA[pos]==delimiter.charAt(0))
        {

          graphics.setColor(0xff,0,0);
          return;
        }
          for(pos=charIdx ; !(AppConstants.charBufA[pos]==delimiter.charAt(0) || AppConstants.charBufA[pos]=='\r' ||AppConstants.charBufA[pos]=='\f'); pos++);
        if(AppConstants.charBufA[pos]==delimiter.charAt(0))
        {
          graphics.setColor(0xff0000);
          return;
        }
        // No marker found: black.
        graphics.setColor(0);
        return;

  }

  private void paintHighlightedUp(Graphics graphics)
  {
  
    if ( isEnd )
    {
    
      graphics.setColor(  0xFFFFFF );

      graphics.fillRect(0,AppConstants.selectedIndex, getWidth(), getHeight()-font2.getHeight()-AppConstants.selectedIndex);//bg backgriund

      // Moves mpagerows to the start of the previous line; on the first line it returns without
      // repainting rows.
      for(pos= AppConstants.alphaIndex; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t'); pos--);
      if(AppConstants.charBufA[pos]=='\t')
      return;
      for(pos--; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t'); pos--);
        pos++;
      mpagerows=pos;
      
      paintRowNumbers(graphics);
      drawVisibleLines(graphics);
      return;

    }
  
  }

  
  private void paintWrapped(Graphics graphics)
  {
   if(markedmode)
    {
      // Forward to the end of the current line; '\f' means it is the last line and the view stays.
      // Otherwise mpagerows moves past the '\r' to the next line's start.
      for(pos= mpagerows; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\f'); pos++);
      if(AppConstants.charBufA[pos]=='\f')
        return;
      graphics.setColor(  0xFFFFFF );
      graphics.fillRect(0,AppConstants.selectedIndex, getWidth(), getHeight()-font2.getHeight()-AppConstants.selectedIndex);//bg backgriund

      mpagerows=++pos;
      paintExpressionLines(graphics);
      return;
    }


    if ( isEnd )
    {

      for(pos= mpagerows; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\f'); pos++);
      if(AppConstants.charBufA[pos]=='\f')
        return;
      graphics.setColor(  0xFFFFFF );
      graphics.fillRect(0,AppConstants.selectedIndex, getWidth(), getHeight()-font2.getHeight()-AppConstants.selectedIndex);//bg backgriund

      mpagerows=++pos;
      paintAssignments(graphics);
      drawLinesDown(graphics);
      return;

    }

   
    wordStart=lineStart2;
    lineTop= AppConstants.pageIndex-font2.getHeight();
    penX=AppConstants.indexCount;
    for (charIdx=wordStart; AppConstants.charBufA[charIdx]!='\f' && AppConstants.charBufA[charIdx]!='\r' ; charIdx++)
    {
      setTokenColor(graphics);
   
      // The current line is drawn at cursorY; lineTop only places the lines above it.
      graphics.drawChar(AppConstants.charBufA[charIdx], penX, AppConstants.cursorY, 20);
      penX+=font2.charWidth(AppConstants.charBufA[charIdx]);
    }
      lineTop-=font2.getHeight();
    // lineStart2-1 is the '\r' before the current line, so lineStart2-2 is the last character of
    // the line above.
    wordStart-=2;
    
    // walk backwards, drawing the lines above the current one
    while (lineTop>= AppConstants.selectedIndex)
    {
      penX=AppConstants.indexCount;
      // Back to the '\t' or '\r' before that line; wordStart skips that '\r' for the next round
      // and wordEnd++ is the line's first character. An empty line stops the scan at once and
      // draws nothing.
      for (wordEnd=wordStart ;AppConstants.charBufA[wordEnd]!='\t' && AppConstants.charBufA[wordEnd]!='\r'; )    wordEnd--;
      wordStart=wordEnd-1;

      wordEnd++;
      for (charIdx=wordEnd ; AppConstants.charBufA[charIdx]!='\f' && AppConstants.charBufA[charIdx]!='\r' ; charIdx++)
      {
          setTokenColor(graphics);
       
        graphics.drawChar(AppConstants.charBufA[charIdx], penX, lineTop, 20);
        penX+=font2.charWidth(AppConstants.charBufA[charIdx]);
        
      }
      lineTop-=font2.getHeight();
      wordEnd=wordStart;
    }
  }




  private void paintLinesDown(Graphics graphics)
  {
     if ( isEnd )
    {

     for(pos= mpagerows; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\f'); pos++);
      if(AppConstants.charBufA[pos]=='\f')
        return;
     graphics.setColor(  0xFFFFFF );
      graphics.fillRect(0,AppConstants.selectedIndex, getWidth(), getHeight()-font2.getHeight()-AppConstants.selectedIndex);//bg backgriund
   
      pos++;
      mpagerows=pos;
      paintNumberedRows(graphics);
      drawNumberedLines(graphics);
      return;
      
    }

  }


  
  private void paintRowNumbers(Graphics graphics)
  {


     if(isFinished) return ;
        // Labels are one-based: starting at lineIndex-1 makes the first label lineIndex. The bound
        // lineTotal+1 allows one row more than paintAssignments.
        pos=lineIndex-1;
     
      for (lineY=0; (lineTop=AppConstants.selectedIndex+lineY*(font2.getHeight()+lineGap))<AppConstants.cursorY && super.pos<=super.lineTotal+1; lineY++ )
      {

        graphics.setColor(0x0);

        graphics.drawString(new StringBuffer().append(Integer.toString(pos+1)).append('.').toString() ,  0,  AppConstants.selectedIndex+lineY*(font2.getHeight()+lineGap), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(  0xFFFFFF);

        graphics.fillRect(AppConstants.cursorX,AppConstants.selectedIndex+lineY*(font2.getHeight()+lineGap),getWidth(), font2.getHeight());
        pos++;
    
      }
  
  }



  private void paintNumberedRows(Graphics graphics)
  {
   
   scanToRowStart();
   if(isFinished) return ;
    pos=lineStart;
      for (lineY=0; (lineTop=AppConstants.selectedIndex+lineY*(font2.getHeight()+lineGap))<AppConstants.cursorY && super.pos<=super.lineTotal+1; lineY++ )
      {

        graphics.setColor(0x0);

        graphics.drawString(new StringBuffer().append(Integer.toString(pos+1)).append('.').toString() ,  0,  AppConstants.selectedIndex+lineY*(font2.getHeight()+lineGap), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(  0xFFFFFF);

        graphics.fillRect(AppConstants.cursorX,AppConstants.selectedIndex+lineY*(font2.getHeight()+lineGap),getWidth(), font2.getHeight());
        pos++;
    
      }
  
  }

  public final void tick()
  {
  
    // Counts calls since keyPressed reset holdCount to 0. The tenth call redraws and steps back to
    // 9, so every later call redraws too; keyReleased sets 20, which keeps the count past 10.
    if (++holdCount==10)
    {
      needsRedraw=true;
      holdCount--;
      repaint();
    }
  }
  public final void refresh(){
     repaint();
  }


  private void paintKeyState(Graphics graphics)
  {


    // drawMode holds the last key code from keyPressed or keyReleased.
    switch (drawMode)
    {
      case -5:
        if(showCursor)
        {
          drawInputState(graphics);
          return;
        }
        if((firstRun || editing || locked )&& dirty)
        {
          activateSelection(graphics);
        }
        return;

      case -1:

        if (showCaret)
        {
          drawTextLine(graphics, font2);
      
        }
        return;
      case -2:

        if (showCaret)
          redrawLine(graphics, font2);
        return;

    }
  }





  public final synchronized void keyPressed( int keyCode)
  {
     // The first key press only clears enabled and repaints; the key itself is dropped.
     if(enabled)
        {
            enabled=false;
            repaint();
            return;
         }
    

    decimalSeparator=(char)keyCode;
    holdCount = 0;
    // Any running repeat timer is cancelled first, so at most one RefreshTask timer runs.
    if(refreshTimer!=null)
      refreshTimer.cancel();
    drawMode = keyCode;
    if(!busy && !isEditing && !evaluating)
    {
   
      if (computing)
      {
        switch (drawMode)
        {
      
          // No break: falls into default, which only breaks.
          case -7:

            wrapEnabled = true;
            isPaused = true;

          default:
            break;
        }
      }
      else
      {
        switch (drawMode)
        {


          // Codes -1 to -4 start a 100 ms fixed-rate RefreshTask besides redrawing once;
          // keyReleased cancels it.
          case -4:
            refreshTimer= new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 100, 100);
          
            needsRedraw = true;
            repaint();

            return;
          case -3:
            refreshTimer= new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 100, 100);

            needsRedraw = true;
            repaint();
            return;
          case -2:
            refreshTimer= new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 100, 100);

            needsRedraw = true;
            repaint();
            return;
          case -1:

            refreshTimer= new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 100, 100);
        
            needsRedraw = true;
            repaint();
            return;

          default:
            {
              needsRedraw = true;
              repaint();
              return;
            }

        }
      }
      return;
    }
      switch (drawMode)
        {
      
          // While busy, editing or evaluating, only -7 is handled, through exitToMenu.
          case -7:

            exitToMenu();

          default:
            break;
        }




  }
  public final void exitToMenu()
  {
    
    // Showing this canvas again and clearing busy and isEditing lets keyPressed handle keys
    // normally.
    display.setCurrent(this);
    wrapEnabled = true;
    busy = false;
    isEditing = false;
    isPaused = true;
    visible = false;
    repaint();
   
  }
  public final synchronized void keyReleased(int keyCode)
  {
    drawMode = keyCode;
    // 20 keeps holdCount past 10, so tick stops requesting redraws.
    holdCount = 20;
  
    if(refreshTimer!=null)
      refreshTimer.cancel();
    
    needsRedraw = false;
    repaint();

  }
  private void showEvaluateFirst(Graphics graphics)
  {
    drawMessageBox(graphics, "Evaluate first");
    timer = new Timer();
    // One-shot UpdaterTask after one second.
    timer.schedule( new UpdaterTask(this), 1000);
    
  }
  
  public final void loadLine(int linePointer)
  {
    
    charIdx=linePointer;
    lineY=0;
    pos=charIdx;
    // Keeps characters 0..linePointer inclusive, drops what follows up to the next '\r',
    // separatorChar or '\f' end, then keeps the rest. Example: "\tabcd\rx\f" with linePointer 2
    // and no separatorChar in "cd" becomes "\tab\rx\f".
    for(pos=0; AppConstants.charBufA[pos]!='\f' && pos<=charIdx;pos++)
    AppConstants.charBufC[lineY++]=AppConstants.charBufA[pos];
    // drop everything up to the next line break or separator
    for( ; AppConstants.charBufA[pos]!='\f' && AppConstants.charBufA[pos]!='\r' && AppConstants.charBufA[pos]!=separatorChar; pos++);
    for( ; AppConstants.charBufA[pos]!='\f'; pos++)
    AppConstants.charBufC[lineY++]=AppConstants.charBufA[pos];
    AppConstants.charBufC[lineY]='\f';
    
    // charBufC is only scratch; the result is copied back because the painters read charBufA.
    for(lineY=0, pos=0; AppConstants.charBufC[lineY]!='\f'; lineY++)
    AppConstants.charBufA[pos++]=AppConstants.charBufC[lineY];
    AppConstants.charBufA[pos]='\f';
  }



  private void startEvaluation(Graphics graphics)
  {


    isSelecting = false;

    resultReady=false;
  

    wrapEnabled = false;
    computing = true;
    hasError2 = false ;
    precision=0;
    digitBuffer= new int[20];
    dirty3=true;
    
    currentDegree = 1;
    iconIndex = currentDegree;
    paintAt(graphics, currentDegree);
    // paintAt may set hasError2; then the selection state is restored and no worker starts.
    if (hasError2)
    {

      dirty3 = false;
      isSelecting = true;
      computing = false;
     
  repaint();
  return;
    }

    degree = currentDegree;
    cursorPage = degree;

    PageCanvas.header = "Please Wait...";

    paintCenteredMessage(graphics);
    drawCancelButton(graphics);
    // The wait message and cancel button are drawn before the worker runs this object's run
    // method.
    worker = new Thread(this);
  
    worker.start();
 
  }
private void buildPolynomialText(){
  
  charIdx=lineTotal;
  assignSource="";
  assignSource+='f';
  assignSource+='(';
   assignSource+='x';
    assignSource+=')';
     assignSource+='=';
  while(charIdx>0)
    {
      // Highest power first: weights[0] multiplies x^lineTotal and weights[lineTotal] is the
      // constant. Example: lineTotal 2 and weights {1.0, -3.0, 2.0} give "f(x)=+1.0*x^2-3.0*x+2.0"
      // then '\t'. Negatives carry their own '-', so '+' is added only for values >= 0.
      pos=lineTotal-charIdx;
      if(weights[pos]>=0)
       assignSource+='+';
     assignSource+=Double.toString(weights[pos]);
       assignSource+='*';
       
       // Power 1 is written as plain x.
       if(charIdx==1)
         assignSource+='x';
       else
       {
       assignSource+='x';
    
     
       assignSource+='^';
       assignSource+=Integer.toString(charIdx);
       }

      
        charIdx-=1;
        
    }
  
  
    if(weights[lineTotal]>=0)
       assignSource+='+';
     assignSource+=Double.toString(weights[lineTotal]);
     assignSource+='\t';
}
 


}
