/*
 * Picks the TestConfig value that matches the network class of an Android network type code.
 */
package network

import app.diagnostics.config.TestConfig
import networktype.NetworkTypeResolver
import networktype.NetworkTypeResolver.NetworkClass

internal fun getConfigForNetworkType(networkType: Int, testConfig: TestConfig): Int {
  // The when has no else branch, so a NetworkClass value added later must be mapped here before
  // this compiles.
  return when (NetworkTypeResolver.fromNetworkType(networkType)) {
    NetworkClass.UNKNOWN -> testConfig.unknownValue
    NetworkClass.TWO_G -> testConfig.twoGValue
    NetworkClass.TWO_G_P -> testConfig.twoGPlusValue
    NetworkClass.THREE_G -> testConfig.threeGValue
    NetworkClass.THREE_G_P -> testConfig.threeGPlusValue
    NetworkClass.FOUR_G -> testConfig.fourGValue
  }
}
