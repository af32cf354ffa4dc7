package media

class UsageCounter(var activeCount: Int)
