// Stand-in for the Tencent QQ SDK's UiError (the stand-in never fails, so it carries nothing).
package com.tencent.tauth;

public class UiError {
}
