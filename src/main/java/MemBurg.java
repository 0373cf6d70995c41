//******************************
//MEMによるスペクトル推定を行う．
//******************************
public class MemBurg
{
  /**
   * Lmax bounds the autocorrelation lags in c; mem extends c up to index Lmax.
   */
  private final int Lmax = 1001;
  private int NYQ;
  private double Xmax;
  private double DT;
  private double DT2;
  private int Mmax;
  private int Nmax;
  private double PM;
  private double PD1;
  private double[] b1;
  private double[] b2;
  private double[] g;
  private double[] c;
  private double[] fpe;
  private double[] aic;
  private double[] e;

  public MemBurg() {}

  public void initMEM(int Max) {
    Mmax = Max;
    this.g = new double[Mmax + 1];
    this.fpe = new double[Mmax + 1];
    this.aic = new double[Mmax + 1];
    this.c = new double[Lmax + 1];
  }

  public void setNN(int L, int N, int M) {
	  //--Nyquist周波数--
    NYQ = N/2;
    // e is indexed 1..NYQ, where NYQ is half the rate N; e[0] is never written.
    this.e = new double[NYQ + 1];
    //--データ数--
    Nmax = L;
    //--サンプリング時間--
    DT = 1./N;
    //--2*π--
    PD1 = 6.283185307179586;
    //--Nyquist周期--
    DT2 = 2.*DT;
    b1 = new double[Nmax + 1];
    b2 = new double[Nmax + 1];

    // setNN also calls initMEM, so it alone prepares every array that calcMem needs.
    initMEM(M);
  }

  public void calcMem(int p, int[] ds) {
    // The order matters: burg needs the error series from read, and mem needs g and PM from burg.
    read(p, ds);
    burg();
    mem();
  }
/******************************/
  public void read(int p, int[] ds) {
    double mm = 0.;
    for (int k = 0; k < Nmax; k++) {
      // Sums squared samples from p to p+Nmax-1, so ds must hold at least p+Nmax values.
      mm += Math.pow(ds[k + p], 2.);
    }
    //--自己共分散（１次）--
    c[1] = mm / Nmax;
    // PM starts as the mean power and is shrunk at each order by the reflection coefficient.
    PM = c[1];
    //--時系列の初期値（１次）--
    b1[1] = ds[p];
    // b1[k] = ds[p+k-1] for k=1..Nmax and b2[k] = ds[p+k] for k=1..Nmax-1. With Nmax=4, b1 is
    // ds0..ds3 and b2 is ds1..ds3 (offset by p).
    for (int k = 2; k <= Nmax; k++) {
      b1[k] = b2[k - 1] = ds[k - 1 + p];
    }
  }
/******************************/
  public void burg() {
    double[] tmpg = new double[Mmax + 1];
    for (int p = 1; p <= Mmax; p++)
    {
      double aa = 0.0;
      double bb = 0.0;

      //--α計数--
      for (int k = 1; k <= Nmax - p; k++)
      {
        aa += b1[k] * b2[k];
        bb += Math.pow(b1[k], 2.0) + Math.pow(b2[k], 2.0);
      }

      //--自己回帰係数g[p]--
      this.g[p] = -2.0 * aa / bb;
      PM *= 1.0 - Math.pow(this.g[p], 2.0);

      //--Levinson-Durbinのアルゴリズム係数--
      if (p != 1) {
        for (int k = 1; k <= p - 1; k++) {
          // Lower-order coefficients are updated from tmpg, which holds the previous order's
          // values, so g itself is not read mid-update.
          g[k] = tmpg[k] + this.g[p] * tmpg[p - k];
        }
      }
      for (int k = 1; k <= Nmax - p - 1; k++)
      {
        this.b1[k] += this.g[p] * this.b2[k];
        // b1[k] is updated before b2[k] reads b1[k+1]. That value is still from the previous order
        // because index k+1 is handled on the next pass.
        this.b2[k] = this.b2[k + 1] + this.g[p] * this.b1[k + 1];
      }

      //--一時的係数の再セット--
      System.arraycopy(this.g, 1, tmpg, 1, p);

      //--自己相関--
      double sum = 0.0;
      for (int k = 1; k <= p; k++) {
        // The autocorrelation is extended one lag with the current coefficients: c[p+1] = -Σ
        // c[p+1-k]·g[k].
        sum -= this.c[p + 1 - k] * this.g[k];
      }
      this.c[p + 1] = sum;

      //--最終予測誤差（F.P.E）や赤池のＡＩＣ--
      if (p != Nmax - 1)
      {
        // For example, Nmax=100, p=10 and PM=2 give FPE = 111/89·2 ≈ 2.49 and AIC = 100·ln2 + 20 ≈
        // 89.3.
        fpe[p] = (double)(Nmax + p + 1) / (Nmax - p - 1) * PM;
        aic[p] = Nmax * Math.log(PM) + 2.0 * p;
      }
    }
  }
/******************************/
  public void mem() {
    // The angular step per bin is 2π/(Nmax-1), so bin k uses the angle (k-1)·PIDL.
    double PIDL = PD1 / (Nmax - 1);
    double MEMS = DT2 * PM;
    Complex jj = new Complex(0.0, 1.0);
    Complex kk = new Complex(1.0, 0.0);

    //--最大スペクトル値--
    Xmax = 0.;

    for (int k = 1; k <= NYQ; k++)
    {
      //--係数gとオペレータの積の総和を求める--
      Complex Sm = kk;
      Complex wd = jj.multiply((PIDL * (k - 1)));
      for (int p = 1; p <= Mmax; p++) {
        // Sm starts at 1 and adds g[p] times exponent(wd·p) for each order p = 1..Mmax.
        Sm = Sm.add(wd.multiply(p).exponent().multiply(g[p]));
      }
      //--スペクトルの算出--
      e[k] = MEMS / Math.pow(Sm.magnitude(), 2.0);

      //--放射エネルギの最大値を求める--
      if (Xmax < e[k]) {
        Xmax = e[k];
      }
    }

    //--1000次（Lmax-1次）の自己相関を求める--
    if (Mmax<Lmax)
    {
      // Lags Mmax+2..Lmax of c are filled by the same AR recursion, now using all Mmax
      // coefficients.
      for (int k = Mmax + 1; k < Lmax; k++)
      {
        double sum = 0.;
        for (int p = 1; p <= Mmax; p++)
            sum -= this.c[k + 1 - p] * this.g[p];
        this.c[k + 1] = sum;
      }
    }
  }

  public double[] getData() {
    return e;
  }

  public double getData(int i) {
    // Indices above NYQ return 0, while a negative index still throws.
    return (i > NYQ) ? 0 : this.e[i];
  }

  public double getXmax() {
    return Xmax;
  }

  public double[] getG() {
    return g;
  }

  public double getG(int m) {
    return this.g[m];
  }

  public double[] getC() {
    return c;
  }

  public double getC(int m) {
    return this.c[m];
  }

  public double[] getFPE() {
    return fpe;
  }

  public double getFPE(int m) {
    return this.fpe[m];
  }

  public double[] getAIC() {
    return aic;
  }

  public double getAIC(int m) {
    return this.aic[m];
  }
}
