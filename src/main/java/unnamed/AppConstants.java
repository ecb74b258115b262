/*
 * Holds the application's shared state as public static fields: flags, fixed-size buffers,
 * parallel arrays for grid cells, label tables for menus and keypads, and two long script texts.
 * Any class can read these fields directly, and the non-final ones can also be reassigned. Every
 * array is allocated once when the class initialises, so its size is fixed for the life of the
 * program. A final array field only fixes the reference; its elements can still be overwritten.
 */
package unnamed;

public class AppConstants{
// Menu page items
 public static boolean ready=false;
 /**
  * Fixed at 180 entries, all zero until written.
  */
 public static int[] cellColors = new int[180];
 public static int indentX=0 , leftMargin=0, bottomEdge=0, rightEdge=0;
 /**
  * Three separate 4000-char buffers, larger than and independent of the 500-sized buffers further
  * down.
  */
 public static char[] charBufA=new char[4000];
 public static char[] charBufB=new char[4000];
 public static char[] charBufC=new char[4000];
 /**
  * Each page holds six labels; pages 1 and 2 end with "Next" and page 3 ends with "Back".
  */
 public static final String[] menuPage1={"Calculator", "Equation", "Integral", "Function", "System", "Next"};
 public static final String[] menuPage2={"Statistics", "Regression", "Interpolation", "Matrix", "Back ", "Next"};
 public static final String[] menuPage3={"Periodic T", "Molecular W", "Graph 2D", "Graph 3D", "Conversion", "Back"};

// input and output data
 public static boolean inputActive=false;
 // PageCanvas draws no row numbers and shows only Back while this is set.
 public static boolean viewOnly=false;
 // true while the text of a grid cell is being edited
 public static boolean textEditing=false;
 /**
  * The 500-entry lists from here to cellTextX form parallel arrays. The same index refers to one
  * entry in each, so they must stay the same length.
  */
 public static String[] cellTexts=new String[500];
 public static String[] backupTexts=new String[500];
 public static double[] cellValues=new double[500];
 public static double[] backupValues=new double[500];
 public static double[] matrixB=new double[500];
 public static double[] matrixResult=new double[500];
 public static int[] cellCaretX=new int[500];
 public static int[] cellCaretIndex=new int[500];
 public static int[] cellTextX=new int[500];
 /**
  * Sized at 100 and 20, independent of the 500-entry parallel arrays above.
  */
 public static double[] fitWeights=new double[100];
 public static double[] fitCoefficients=new double[20];
 /**
  * Three-entry tables read by index; fontSizes is not in ascending order, so fontSizes[1] is 0.
  */
 public final static int[] fontStyles = new int[]{0,1,2};
 public final static int[] fontSizes = new int[]{8,0,16};
 public final static int[] fontFaces = new int[]{0,32,64};
 public static int topMargin=0;

// Graphics
 public final static String[][] menuLabels = new String[10][7];
 /**
  * Ten rows of seven labels, all null until filled; final stops reassignment of the array but not
  * writes to its cells.
  */
 public static int caretY, caretX;
 /**
  * bufferSize and bufferCapacity are read only while this class initialises. Changing them later
  * does not resize funcAssignChars, inputChars or the other buffers already allocated from them.
  */
 public static int bufferSize=500;
 public static char[] funcAssignChars=new char[bufferSize];
 /**
  * new String(char[]) copies the 500 '\0' chars, so later edits to funcAssignChars do not change
  * this String. The same holds for the other Text fields built from char arrays.
  */
 public static String funcAssignText=new String(funcAssignChars);
 public static char[] funcBodyChars=new char[bufferSize];
 public static String funcBodyText=new String(funcBodyChars);
 public static char[] funcVarChars=new char[bufferSize];
 public static String funcVarText=new String(funcVarChars);
 public static int bufferCapacity=500;
 public static char[] inputChars=new char[bufferCapacity];
 public final static char[] digitChars=new char[] {'0','1','2','3','4','5','6','7','8','9'};
 public static int[] keyCodes=new int[]{21,17,7,13,9,8,15,5};
 /**
  * Both tables have 20 entries and match except at indices 6 and 7. operatorLabels holds "(" and
  * ")" there, while operatorLabelsAlt holds "y" and "()".
  */
 public final static String[] operatorLabels=new String[]{"+","-","*","/","^","x","(", ")","sqrt()","exp()","ln()","log()","sin()","cos()","tan()","sinh()","cosh()","tanh()","pi","e"};
 public final static String[] operatorLabelsAlt=new String[]{"+","-","*","/","^","x","y", "()","sqrt()","exp()","ln()","log()","sin()","cos()","tan()","sinh()","cosh()","tanh()","pi","e"};

 /**
  * Not final, so other code can swap in a different three-label array.
  */
 public static String[] evalStatusLabels={"N.Eval.", "Eval.", "Error"};
 /**
  * 30 entries, running from the arithmetic operators through "abs()".
  */
 public final static String[] functionLabels=new String[]{"+","-","*","/","^",".","()","(", ")","sqrt()","exp()","ln()","log()","sin()","cos()","tan()","sinh()","cosh()","tanh()","asin()","acos()","atan()","ans","fact()","pi","e", "cs","R/D","int()","abs()"};
 public static int[] functionCodes=new int[]{4,8,5,2,3,6,7,9,0,13,1,11,10,9,2,20,7,9,6,12};
 public final static int[] colorPalette ={0xFF00,0xFF0000,0xFF,0xF0F000,0xF0F000,0xFF00FF};
 public static char[] evalErrorChars=new char[bufferSize];
 public static String evalErrorText=new String(evalErrorChars);
 public static char[] statusChars=new char[bufferSize];
 /**
  * Built from statusChars, so it starts as 500 '\0' characters.
  */
 public static String evalValueText=new String(statusChars);
 /**
  * 100 blocks of two rows of ten doubles, 2000 values in total, all 0.0 until written.
  */
 public static double[][][] matrixData=new double[100][2][10];
 public static double[][] vectorData=new double[20][10];
 public static boolean dirty=false;
 /**
  * Entry k begins with digit k followed by that key's other characters, so keypadLabels[7] is
  * "7pqrs". The trailing comma adds no element, leaving 10 entries.
  */
 public final static String[] keypadLabels=new String[]{"0+-*/^><!","1;.(),:\"{}[]","2abc", "3def", "4ghi", "5jkl", "6mno", "7pqrs","8tuv","9wxyz",};
 /**
  * Digits '2' to '9' come first, then lowercase letters, 33 chars in all.
  */
 public static char[] alphabetChars={'2','3','4','5','6','7','8','9','a','b','c','d','e','f','g','h','i','j','k','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
 public static int caretIndex=0;
 public static char quoteChar='"';
 /**
  * Uses the same layout as helpText: a leading tab, '\r' between lines, lines that begin with
  * quoteChar holding prose, and a final '\f'. quoteChar is read once when the class initialises,
  * so assigning it later does not change this text.
  */
 public final static String factorialExample="\t" +quoteChar+"repeat statement ( factorial of k):"+'\r'+quoteChar+"input value of k"+'\r'+"k=4"+'\r'+quoteChar+"algorithm"+'\r'+"n=1;m=1"+'\r'+"repeat"+'\r'
+"m=m+1"+'\r'+"n=m*n"+'\r'+"until m>=k"+'\r'+quoteChar+"result is"+'\r'+"n:=24"+'\f';
 public static int[] keyOrder=new int[]{14,17,8,16,15,1,19,7,13,13,18,8,17,12};
 public static String graphName="graph1";
 /**
  * Null until some code assigns it.
  */
 public static String lastInput;
 public static String menuName="menu";
 public static char[] charMap=new char[]{'h',' ','i','l','M','b','e','a','o','t','c','A','d','s','W','g','n','r','w','p','v','f'};
 public static int insertedIndex=0;

 /**
  * Joined by concatenation while the class initialises into one string with three example scripts
  * after the reference lists. Edits must keep '\r' between lines and the closing '\f' so it
  * matches factorialExample's layout.
  */
 public final static String helpText="\tPro Language\r"+"Made by Acme Maths\r"+"www.acmemaths.example\r"+"contact@acmemaths.example\r"+"\rArithmetic Operators:\r"+"Addition +\r"+"Substraction -\r"+"Multiplication *\r"+"Division /\r"
+"Power ^\r"+"\rRelational Operators:\r"+"Less or Equal <=\r"+"More or Equal >=\r"+"Less Than <\r"+"Greater Than >\r"+"Not Equal !=\r"+"Equal =\r"
+"\rMathPro Statements:\r"+"jump goto\r"+"begin {\r"+"end }\r"+"if if()\r"+"loop repeat\r"
+"\rBuilt in Functions:\r"+"Sine sin(x)\r"+"Cosine cos(x)\r"+"Tangent tan(x)\r"+"Arc Sine asin(x)\r"+"Arc Cosine acos(x)\r"+"Arc Tangent atan(x)\r"
+"Hyperb.Sine sinh(x)\r"+"Hyperb.Cosine cosh(x)\r"+"Hyperb.Tangant tanh(x)\r"+"Natural Log. ln(x)\r"+"Decimal Log. log(x)\r"
+"Exponential exp(x)\r"+"Absolute Value abs(x)\r"+"Square root sqrt(x)\r"+"Floor function floor(x)\r"+"Ceil function ceil(x)\r"+"returns the sign sign(x)\r"
+"\rConstants:\r"+"pi=3.141592653589793238\r"+"e=2.71828182845904512\r"
+"\rExample 1:\r"+quoteChar+"solving the equation a*x^2+b*x+c=0"+'\r'+quoteChar+"input parameters"+'\r'+"a=1; b=1; c=-2; nosol=<noroots>"+'\r'+quoteChar+"algorithm"+'\r'+"delta=b*b-4*a*c"+'\r'
+"if (delta<0){goto noroots}"+'\r'+"if (a!=0){x1=(-b+sqrt(delta))/(2*a);x2=(-b-sqrt(delta))/(2*a)}"+'\r'+"else {x1=-c/b;x2=-c/b}"+'\r'+quoteChar+"resulats"+'\r'+"x1:=1"+'\r'+"x2:=-2"+'\r'+"goto exit"+'\r'+"noroots:"+'\r'+"nosol:="+'\r'+"exit:"+'\r'
+'\r'+"Example 2"+'\r'+quoteChar+"bissection method used"+"\r"+quoteChar+"to find solution of f(x)=0"+"\r"+quoteChar+"withine interval of [x1..x2]"+"\r"+"\r"+quoteChar+"given function:"+"\r"
+"f(x)=(x^2-1)/(x^2+2)"+"\r"+"\r"
+quoteChar+"interval [x1..x2]"+"\r"+"x1=0;x2=50"+"\r"+"\r"
+quoteChar+"bissection method"+"\r"+"i=1;j=1;k=1"+"\r"
+"eps=1e-8;eta=10*eps"+"\r"+"x=x2"+"\r"+"et1:"+"\r"+"g=f(x)"+"\r"+"if(abs(g)<eps){goto et2}"+"\r"+"if(i=1){i=2;g1=g;x=x1;goto et1}"+"\r"
+"if(sign(g)=sign(g1)){if(j=1){goto et3};x2=x;goto et4}"+"\r"+"if(k=1){j=2;k=2;goto et5}"+"\r"+"x1=x"+"\r"+"et4:"+"\r"+"if(abs(x1-x2)<eta){goto et2}"+"\r"
+"et5:"+"\r"+"x=(x1+x2)/2;goto et1"+"\r"+"et2:"+"\r"+'\r'+quoteChar+"solution is:"+'\r'+"x:="+'\r'+'\r'+"goto exit"+"\r"
+"et3:"+"\r"+quoteChar+"no solution:"+"\r"+"nosol=<no solution>"+"\r"+"nosol:="+"\r"+"exit:"+"\r"+"\r"
+"Example 3"+'\r'+quoteChar+"determinant of a square matrix"+"\r"+quoteChar+"of order n a[n,n]"+"\r"+'\r'+quoteChar+"matrix elements input:"+"\r"
+"a[1,1]=1;a[1,2]=1;a[1,3]=1"+"\r"+"a[1,4]=1;a[1,5]=1;a[1,6]=1"+"\r"+"a[2,1]=1;a[2,2]=2;a[2,3]=4"+"\r"+"a[2,4]=8;a[2,5]=16;a[2,6]=32"+"\r"+"a[3,1]=1;a[3,2]=3;a[3,3]=9"+"\r"+"a[3,4]=27;a[3,5]=81;a[3,6]=243"+"\r"
+"a[4,1]=1;a[4,2]=4;a[4,3]=16"+"\r"+"a[4,4]=64;a[4,5]=256;a[4,6]=1024"+"\r"+"a[5,1]=1;a[5,2]=5;a[5,3]=25"+"\r"+"a[5,4]=125;a[5,5]=625;a[5,6]=3125"+"\r"+"a[6,1]=1;a[6,2]=6;a[6,3]=36"+"\r"+"a[6,4]=216;a[6,5]=1296;a[6,6]=7776"+"\r"
+'\r'+quoteChar+"matrix order:"+"\r"+"n=6"+"\r"+'\r'+quoteChar+"gaussian algorithm"+"\r"+"deter1=1;signe=1"+"\r"+"k=1"+"\r"+"normal:"+"\r"+"if(abs(a[k,k])=0){goto echange}"+"\r"
+"deter1=a[k,k]*deter1"+"\r"+"i=k+1"+"\r"+"repeat"+"\r"+"r=a[i,k]/a[k,k]"+"\r"+"j=k+1"+"\r"+"repeat"+"\r"+"a[i,j]=a[i,j]-r*a[k,j]"+"\r"+"j=j+1"+"\r"+"until (j>n)"+"\r"
+"i=i+1"+"\r"+"until (i>n)"+"\r"+"goto back"+"\r"+"echange:"+"\r"+"m=k+1"+"\r"+"et4:"+"\r"+"l=m"+"\r"+"if(abs(a[l,k]=0{if(l<=n){m=m+1;goto et4}}"+"\r"
+"if(m=n+1){goto detnul}"+"\r"+"j=k"+"\r"+"repeat"+"\r"+"r=a[k,j];a[k,j]=a[m,j];a[m,j]=r"+"\r"+"j=j+1"+"\r"+"until(j>=n)"+"\r"+"signe=-1*signe"+"\r"+"goto normal"+"\r"+"back:"+"\r"+"if(k<(n-1)){k=k+1;goto normal}"+"\r"
+"deter=a[n,n]*deter1*signe"+"\r"+"end:"+"\r"+'\r'+quoteChar+"resulat:"+"\r"+"deter:="+"\r"+"goto exit"+"\r"+"detnul:"+"\r"+"deter=<0>"+"\r"+"deter:="+"\r"+"exit:"+"\f"+"";

}
