// Stand-in for Umeng update under its obfuscated name (com.umeng.update.c): the update agent.
package com.umeng.update;

public class c extends UmengUpdateAgent {
}
