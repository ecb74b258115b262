package unnamed;

/**
 * Program texts of the solver screens, in the language of the editor's help text. Each starts
 * with '\r', so it goes on after the generated lines, and ends with '\f', the end of the text.
 */
public final class FormulaText {
    /**
     * Linear System: follows "n=...", the coefficients a[i,j] and the right sides b[i]. Gaussian
     * elimination with the largest pivot of each column, then back substitution into x[1]..x[n].
     * The result screen reads x[i]; "no:=" stays empty unless a pivot is zero.
     */
    public String systemProgram;

    /**
     * Function: follows "x0=...", "x1=..." and "f(x)=...". Bisection of [x0,x1] while f changes
     * sign; "x:=" shows the zero and stays empty when f(x0) and f(x1) have the same sign.
     */
    public String functionProgram;

    public FormulaText() {
        // Lines are split by '\r'; names ending in ':' are goto targets, and 'name:=' lines are
        // what the result screen shows. A largest pivot below 1e-10 goes to sing.
        systemProgram = "\rk=1\rnextk:\rp=k;m=abs(a[k,k]);i=k+1"
                + "\rfindp:\rif(i>n){goto found}\rif(abs(a[i,k])>m){m=abs(a[i,k]);p=i}\ri=i+1\rgoto findp"
                + "\rfound:\rif(m<1e-10){goto sing}\rif(p=k){goto elim}"
                + "\rj=1\rswap:\rt=a[k,j];a[k,j]=a[p,j];a[p,j]=t\rj=j+1\rif(j<=n){goto swap}"
                + "\rt=b[k];b[k]=b[p];b[p]=t"
                + "\relim:\ri=k+1\rrows:\rif(i>n){goto nextrow}\rr=a[i,k]/a[k,k]\rj=k"
                + "\rcols:\ra[i,j]=a[i,j]-r*a[k,j]\rj=j+1\rif(j<=n){goto cols}"
                + "\rb[i]=b[i]-r*b[k]\ri=i+1\rgoto rows"
                + "\rnextrow:\rk=k+1\rif(k<=n){goto nextk}"
                + "\ri=n\rback:\rs=b[i];j=i+1"
                + "\rsum:\rif(j<=n){s=s-a[i,j]*x[j];j=j+1;goto sum}"
                + "\rx[i]=s/a[i,i]\ri=i-1\rif(i>=1){goto back}\rgoto end"
                + "\rsing:\rno=<no solution>\rno:=\rend:\r\f";
        // 60 halvings shrink [x0,x1] by 2^60, about 1.2e18. fa*fc<=0 keeps the half where f
        // changes sign; an exact zero at c becomes the new right end.
        functionProgram = "\ra=x0;b=x1;fa=f(a);fb=f(b)\rif(fa*fb>0){goto nozero}\ri=0"
                + "\rrepeat\rc=(a+b)/2;fc=f(c)\rif(fa*fc<=0){b=c;fb=fc}else{a=c;fa=fc}\ri=i+1\runtil i>60"
                + "\rx=(a+b)/2\rx:=\rgoto fin\rnozero:\rfin:\r\f";
    }
}
