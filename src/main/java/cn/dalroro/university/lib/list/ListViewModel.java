package cn.dalroro.university.lib.list;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped signal from list rows: a row that acted posts 1 on listState.
 */
public class ListViewModel extends ViewModel {

    public final MutableLiveData<Integer> listState = new MutableLiveData<>();
}
