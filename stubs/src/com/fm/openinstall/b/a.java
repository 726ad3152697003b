// Stand-in for the OpenInstall SDK: wake-up config (none is ever stored here).
package com.fm.openinstall.b;

public class a {
}
