package media

import android.database.DataSetObservable

class Connection(val listener: DataSetObservable)
