package unnamed;

public final class ProbabilityDensity implements DensityFunction
{
    // Stand-alone density function.
    //Modes:
    // 0    3-parameter Weibull
    // 1    2-parameter Weibull
    // 2   1-parameter Weibull


            public boolean autoScale = true;// take the scale factor from the parameters
            public double scale = 1;
  
    public int mode = 0;
           
    /**
     * Only x[0] is read. The params length depends on mode: 4 entries in mode 0, 3 in mode 1 and 2
     * in mode 2, because the last one is read as the scale when autoScale is set. Any other mode
     * returns 0.
     */
    public double density(double[] params, double[] x)
    {
    // auto-scaling works on a local copy; the field keeps its value
    double scale = this.scale;
    if (mode == 0) { // 3-parameter weibull
      // f(x) = (beta/eta)((x-gam)/eta)^(beta-1) * exp[-[((x-gam)/eta)^beta]]
      // params[0] = gam
      // params[1] = eta
      // params[2] = beta
      double y = 0.0;
    // Below the location parameter the density is 0, and no other params are read.
    if (x[0] >= params[0]) 
      { // check for x values below gam, where cdf=0
        y = (x[0] - params[0]) / params[1];
        if (autoScale){scale = params[3];} // auto-scaling
        y = scale * (params[2] / params[1]) * MathUtil.power(y, params[2] - 1.0) * MathUtil.exp(-(MathUtil.power(y, params[2])));
    }
      return y;              
    } else if (mode == 1) { // 2-parameter weibull
      // f(x) = (beta/eta)(x/eta)^(beta-1) * exp[-[(x/eta)^beta]]
      // params[0] = eta
      // params[1] = beta
      double y = 0.0;
    if (x[0] >= 0.0) {
        y = x[0] / params[0];
        if (autoScale){scale = params[2];} // auto-scaling
        // For example, in mode 1 with eta=2, beta=1, scale 1 and x=2, y=1 and the density is
        // (1/2)*1*exp(-1), about 0.184.
        y = scale * (params[1] / params[0]) * MathUtil.power(y, params[1] - 1.0) * MathUtil.exp(-(MathUtil.power(y, params[1])));
    }
      return y;        
    } else if (mode == 2) { // 1-parameter weibull
     // f(x) = beta*x^(beta-1) * exp[-[x^beta]]
     // params[0] = beta
     double y = 0.0;
    if (x[0] >= 0.0) {
        y = x[0];
        if (autoScale){scale = params[1];} // auto-scaling
        y = scale * params[0] * MathUtil.power(y, params[0] - 1.0) * MathUtil.exp(-(MathUtil.power(y, params[0])));
    }
    return y;
  }
   return 0;
 }

}
