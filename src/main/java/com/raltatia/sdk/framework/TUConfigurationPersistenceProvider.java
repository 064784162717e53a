package com.raltatia.sdk.framework; interface TUConfigurationPersistenceProvider {}
