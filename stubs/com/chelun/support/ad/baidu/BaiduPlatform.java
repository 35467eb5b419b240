// Stand-in for the ad SDK's baidu platform (ads are not rebuilt): only names itself when registered.
package com.chelun.support.ad.baidu;

import com.chelun.support.ad.AdPlatform;

public class BaiduPlatform implements AdPlatform {
    @Override
    public String getName() {
        return "baidu";
    }
}
