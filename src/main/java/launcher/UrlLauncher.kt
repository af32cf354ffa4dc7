package launcher

import handlers.ResultHandler

/** Opens URLs in another app and answers the call that asked. */
class UrlLauncher : ResultHandler
