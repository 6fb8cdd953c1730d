package com.jalrelia.cache;

import android.content.Context;

public final class ErrorMessages
{
  private static ErrorMessages instance = null;

  private ErrorMessages()
  {
  }

  public static ErrorMessages getInstance()
  {
    if (instance == null)
      instance = new ErrorMessages();
    return instance;
  }

  private static String getResourceString(Context paramContext, int paramInt)
  {
    return paramContext.getResources().getString(paramInt);
  }

  // Prefers the given message, else maps the error code to a string resource; falls back to the code itself.
  public static String getErrorMessage(Context paramContext, String paramString1, String paramString2)
  {
    String errorMsg = "";
    // A non-empty message wins over any code. Codes are matched ignoring case.
    if ((paramString2 != null) && (!paramString2.equals("")))
      errorMsg = paramString2;
    else if ("U400".equalsIgnoreCase(paramString1))
      errorMsg = getResourceString(paramContext, 2131099670);
    else if ("NWE404".equalsIgnoreCase(paramString1))
      errorMsg = getResourceString(paramContext, 2131099679);
    else if ("NWE500".equalsIgnoreCase(paramString1))
      errorMsg = getResourceString(paramContext, 2131099680);
    else if ("NWE100".equalsIgnoreCase(paramString1))
      errorMsg = getResourceString(paramContext, 2131099664);
    else if ("NWE101".equalsIgnoreCase(paramString1))
      errorMsg = getResourceString(paramContext, 2131099663);
    else if ("NWE102".equalsIgnoreCase(paramString1))
      errorMsg = getResourceString(paramContext, 2131099665);
    else if ("JS100".equalsIgnoreCase(paramString1))
      errorMsg = getResourceString(paramContext, 2131099681);
    else if ("JS101".equalsIgnoreCase(paramString1))
      errorMsg = getResourceString(paramContext, 2131099682);
    // An unknown code is returned unchanged, so "X9" gives "X9". A null or empty code gives ""
    // rather than null.
    if ((errorMsg != null) && (!errorMsg.equals("")))
      paramString1 = errorMsg;
    else if ((paramString1 == null) || (paramString1.equals("")))
      paramString1 = "";
    return paramString1;
  }
}
