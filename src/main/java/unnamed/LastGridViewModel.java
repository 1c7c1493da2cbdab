/*
 * Holds the details of the last-played grid for the resume card: plain fields filled through
 * setters, plus one progress LiveData. Only setPercent publishes through the LiveData. The other
 * fields are read directly by whoever holds the view model.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The grid to resume. LastGridTask sets it from its own thread; the progress is posted, so the
 * resume card follows it on the main thread.
 */
public class LastGridViewModel extends ViewModel {

    public int packId;
    public String gridType;
    public String packName;
    public String puzzleName;
    public String lastAccess;
    public int percent;
    public int gridId;
    /**
     * Fed only through postValue, so when several values are posted before the main thread runs,
     * observers see only the latest.
     */
    public final MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();

    public LiveData<Integer> getProgressLiveData() {
        return progressLiveData;
    }

    public void setPercent(int percent) {
        this.percent = percent;
        // postValue instead of setValue because the caller may not be on the main thread; the
        // field changes at once and the LiveData changes later.
        progressLiveData.postValue(percent);
    }

    public int getPercent() {
        return percent;
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public String getGridType() {
        return gridType;
    }

    public void setGridType(String gridType) {
        this.gridType = gridType;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPuzzleName() {
        return puzzleName;
    }

    public void setPuzzleName(String puzzleName) {
        this.puzzleName = puzzleName;
    }

    public void setLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;
    }

    public void setGridId(int gridId) {
        this.gridId = gridId;
    }
}
