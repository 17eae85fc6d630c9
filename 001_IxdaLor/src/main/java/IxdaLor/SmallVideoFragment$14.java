package IxdaLor;

class SmallVideoFragment$14 implements SmallVideoAdapter.FinishListener {
    final SmallVideoFragment fragment;

    SmallVideoFragment$14(SmallVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        // The adapter's finish callback closes the whole host activity, not just this fragment.
        this.fragment.getActivity().finish();
    }
}
