// Stand-in for the ad SDK (not rebuilt): the common type of the ad platforms registered with
// OooO0OO.OooO0O0 (pangolin, gdt, ks, baidu, mediation).
package com.chelun.support.ad;

public interface AdPlatform {
    /** The platform's name. */
    String getName();
}
