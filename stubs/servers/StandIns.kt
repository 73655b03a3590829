// Stand-in support (not part of the app): starts the camera and server stand-ins together and points the
// app at them through the system properties it reads (UrlRepository's galvitro.camera.address and
// galvitro.server.address, twitter4j's settings, and the phone's HTTP proxy for the addresses the app reads
// straight from its resources); close() stops them and clears the properties.
package stubs

class StandIns private constructor(
    val camera: CameraStandIn,
    val services: ServicesStandIn,
    val ptpip: PtpipCameraStandIn?,
) : AutoCloseable {
    private val properties = mapOf(CAMERA_ADDRESS to camera.address, SERVER_ADDRESS to services.address) + services.twitter4jProperties()
    private val proxy = services.proxyForServers()

    init {
        properties.forEach { (k, v) -> System.setProperty(k, v) }
    }

    override fun close() {
        properties.keys.forEach { System.clearProperty(it) }
        proxy.close()
        ptpip?.close()
        services.close()
        camera.close()
    }

    companion object {
        const val CAMERA_ADDRESS = "galvitro.camera.address"
        const val SERVER_ADDRESS = "galvitro.server.address"

        /**
         * Starts a camera reporting [model] (with digest authentication when [username] and [password]
         * are given), the servers, and with [withPtpip] the PTP/IP camera on the app's port 15740.
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            model: String,
            serialNumber: String,
            username: String? = null,
            password: String? = null,
            withPtpip: Boolean = false,
        ): StandIns = StandIns(
            CameraStandIn(model, serialNumber, 0, username, password).start(),
            ServicesStandIn().start(),
            if (withPtpip) PtpipCameraStandIn(model, serialNumber).start() else null,
        )
    }
}
