/*
 * Stand-in for the OAID library (com.github.gzuliyujiang.oaid), whose JitPack build is not served
 * by Maven Central. Only the members this project calls; see README.md.
 */
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
