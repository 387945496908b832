package mvp.ljb.kt.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.base.mvpbase.contract.IPresenterContract

/**
 * Stands in for MvpFragment of the mvp-kotlin library (mvp.ljb.kt, served by no registry), bound
 * to this project's IPresenterContract: a fragment whose presenter, the class registerPresenter
 * names, is made in onCreate, given this view, and told of the fragment's creation and end.
 */
abstract class MvpFragment<out P : IPresenterContract> : Fragment() {

    private var mPresenter: P? = null

    val presenter: P
        get() = mPresenter!!

    abstract fun registerPresenter(): Class<out P>

    /**
     * The fragment's view, which must exist by now (support 28's Fragment lacks this; later
     * fragment libraries have it).
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = IPresenterContract.create(registerPresenter(), this)
    }

    override fun onDestroy() {
        mPresenter?.onDestroy()
        super.onDestroy()
    }
}
