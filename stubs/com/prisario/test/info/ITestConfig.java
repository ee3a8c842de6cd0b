/*
 * Stand-in for the ad SDK's test-info interface: a config that can list itself as
 * "name:value" lines for the SDK's test screen (not available here).
 */
package com.prisario.test.info;

import java.util.List;

public interface ITestConfig {
    List<String> toTestInfo();
}
