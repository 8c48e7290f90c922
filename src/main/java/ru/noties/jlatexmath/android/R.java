package ru.noties.jlatexmath.android;

/** Resource ID class for the jlatexmath-android library module. */
public final class R {

  /** Resource IDs for the custom attrs declared in the jlatexmath library. */
  public static final class attr {

    public static int jlmv_alignHorizontal = 2130969173;
    public static int jlmv_alignVertical = 2130969174;
    public static int jlmv_background = 2130969175;
    public static int jlmv_latex = 2130969176;
    public static int jlmv_textColor = 2130969177;
    public static int jlmv_textSize = 2130969178;
  }

  /** Resource IDs for the IDs declared in the jlatexmath library. */
  public static final class id {

    public static int center = 2131296613;
    public static int end = 2131296740;
    public static int start = 2131297270;
  }

  /** Styleable attribute array and indices for JLatexMathView. */
  public static final class styleable {

    public static int[] JLatexMathView = {2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178};
    public static int JLatexMathView_jlmv_alignHorizontal;
    public static int JLatexMathView_jlmv_alignVertical = 1;
    public static int JLatexMathView_jlmv_background = 2;
    public static int JLatexMathView_jlmv_latex = 3;
    public static int JLatexMathView_jlmv_textColor = 4;
    public static int JLatexMathView_jlmv_textSize = 5;
  }
}
