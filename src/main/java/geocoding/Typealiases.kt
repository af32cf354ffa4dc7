package geocoding

typealias GeocodingInstanceManager = app.bridge.PigeonInternalInstanceManager
typealias GeocodingReference = app.bridge.PigeonReference
