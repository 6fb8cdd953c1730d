/*
 * Turns an error code and an optional message into user-facing text drawn from string resources.
 * The singleton holds no state, and getErrorMessage is static, so the instance is not needed to
 * call it.
 */
package com.jalrelia.cache;

import android.content.Context;

import com.zaltenor.bbs.R;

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

  private static String getResourceString(Context context, int resId)
  {
    return context.getResources().getString(resId);
  }

  // Prefers the given message, else maps the error code to a string resource; falls back to the code itself.
  public static String getErrorMessage(Context context, String code, String message)
  {
    // Codes are matched ignoring case, so "nwe101" also maps to the timeout string. A non-empty
    // message wins over any code, so ("NWE101", "Bad") returns "Bad".
    String errorMsg = "";
    if ((message != null) && (!message.equals("")))
      errorMsg = message;
    else if ("U400".equalsIgnoreCase(code))
      errorMsg = getResourceString(context, R.string.ue_dislogin);
    else if ("NWE404".equalsIgnoreCase(code))
      errorMsg = getResourceString(context, R.string.se_file_notexist);
    else if ("NWE500".equalsIgnoreCase(code))
      errorMsg = getResourceString(context, R.string.se_logic);
    else if ("NWE100".equalsIgnoreCase(code))
      errorMsg = getResourceString(context, R.string.nwe_disconnected);
    else if ("NWE101".equalsIgnoreCase(code))
      errorMsg = getResourceString(context, R.string.nwe_timeout);
    else if ("NWE102".equalsIgnoreCase(code))
      errorMsg = getResourceString(context, R.string.nwe_other);
    else if ("JS100".equalsIgnoreCase(code))
      errorMsg = getResourceString(context, R.string.jse_notexist);
    else if ("JS101".equalsIgnoreCase(code))
      errorMsg = getResourceString(context, R.string.jse_exception);
    // With no message and an unknown code, the code itself is returned; a null code with no
    // message returns "".
    if ((errorMsg != null) && (!errorMsg.equals("")))
      code = errorMsg;
    else if ((code == null) || (code.equals("")))
      code = "";
    return code;
  }
}
