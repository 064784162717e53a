package app.device

class DeviceSdkHolder(val deviceSdk: DeviceSdk)
